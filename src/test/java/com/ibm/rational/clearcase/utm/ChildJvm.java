package com.ibm.rational.clearcase.utm;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a program's main in a child JVM on the test class path, as a user starts it: both mains
 * end in System.exit.
 */
public class ChildJvm {

	public final int code;
	public final String out;
	public final String err;

	private ChildJvm(int code, String out, String err) {
		this.code = code;
		this.out = out;
		this.err = err;
	}

	/**
	 * Runs mainClass in dir with args, stdin (may be null) piped in.
	 */
	public static ChildJvm run(Class<?> mainClass, File dir, String stdin, String... args)
			throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-Dfile.encoding=UTF-8");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass.getName());
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir);
		File out = new File(dir, ".stdout");
		File err = new File(dir, ".stderr");
		builder.redirectOutput(out).redirectError(err);
		Process process = builder.start();
		try (OutputStream in = process.getOutputStream()) {
			if (stdin != null)
				in.write(stdin.getBytes(StandardCharsets.UTF_8));
		}
		int code = process.waitFor();
		ChildJvm result = new ChildJvm(code, read(out), read(err));
		out.delete();
		err.delete();
		return result;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Writes text to name in dir, in UTF-8.
	 */
	public static File write(File dir, String name, String text) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String readFile(File dir, String name) throws IOException {
		return read(new File(dir, name));
	}
}
