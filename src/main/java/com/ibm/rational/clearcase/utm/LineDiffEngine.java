package com.ibm.rational.clearcase.utm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The line diff engine. Reads every file through a FileInfo, compares each
 * other file with the base (file 0) line by line, and hands out the diff
 * blocks between the common unchanged head and tail.
 */
public class LineDiffEngine implements IDiffEngine
{
  private String[] names;
  private String[] encodings;
  private boolean ignoreBlanks = false;
  private boolean reportReadError = false;
  private boolean ignoreBOM = false;

  private FileInfo[] fileInfo;
  private FileData[] fileData;

  // Per file, the symbol of each line (0-based): equal lines share a symbol.
  private int[][] symbols;

  private int numUnchangedHeadLines = 0;
  private int numUnchangedTailLines = 0;
  private boolean compared = false;

  // The blocks between head and tail, and the next one getNextDiff hands out.
  private ArrayList<DiffBlock> diffBlocks;
  private int nextDiff;

  /**
   * Constructor
   */
  public LineDiffEngine()
  {
  }

  public void setArgs(String[] args) throws UTMException
  {
    if (args == null)
      throw new UTMException(UTMMessages.NULL_ARGUMENT);
    if (args.length > UTMConstants.MAX_FILES)
      throw new UTMException(UTMMessages.ILLEGAL_VALUE);
    names = args;
  }

  public void setEncoding(String encoding)
  {
    encodings = new String[names.length];
    for (int i = 0; i < names.length; i++)
      encodings[i] = encoding;
  }

  public void setEncodingArray(String[] encoding) throws UTMException
  {
    if (encoding == null || encoding.length != names.length)
      throw new UTMException(UTMMessages.ENCODING_MISMATCH);
    encodings = encoding;
  }

  public void setIgnoreBlanks(boolean ignoreBlanks)
  {
    this.ignoreBlanks = ignoreBlanks;
  }

  public void setReportReadError(boolean report)
  {
    this.reportReadError = report;
  }

  public void setIgnoreBOMInDiffMerge(boolean ignorebom)
  {
    this.ignoreBOM = ignorebom;
  }

  public int getNumFiles()
  {
    return names.length;
  }

  /**
   * Opens and reads every file: the line table keeps the offset of each line
   * so that it can be read again, the symbols are what the lines compare by.
   */
  public void initialise() throws UTMException, IOException
  {
    int numFiles = names.length;
    HashMap<String, Integer> symbolTable = new HashMap<String, Integer>(UTMConstants.INITIAL_HASHTABLE_SIZE);

    fileInfo = new FileInfo[numFiles];
    fileData = new FileData[numFiles];
    symbols = new int[numFiles][];

    for (int file = 0; file < numFiles; file++)
    {
      fileInfo[file] = new FileInfo(names[file], encodings[file]);
      fileInfo[file].setReportReadError(reportReadError);
      fileInfo[file].setIgnoreBOMInDiffMerge(ignoreBOM);
      fileData[file] = new FileData(file, fileInfo[file].getFileLength());

      ArrayList<Integer> lineSymbols = new ArrayList<Integer>();
      int offset = fileInfo[file].getCurrentOffset();
      String line;
      while ((line = fileInfo[file].getNextString(true)) != null)
      {
        fileData[file].addLineTableEntry(offset, lineSymbols.size() + 1);
        offset = fileInfo[file].getCurrentOffset();

        String key = ignoreBlanks ? Strutl.getCanonicalString(line.trim()) : line;
        Integer symbol = symbolTable.get(key);
        if (symbol == null)
        {
          symbol = symbolTable.size();
          symbolTable.put(key, symbol);
        }
        lineSymbols.add(symbol);
      }

      symbols[file] = new int[lineSymbols.size()];
      for (int i = 0; i < symbols[file].length; i++)
        symbols[file][i] = lineSymbols.get(i);
      fileData[file].setLastLine(symbols[file].length);
    }
  }

  /**
   * Compares every file with the base: works out the common unchanged head
   * and tail, and between them the matching of each file's lines with the
   * base's lines.
   * @return true when every file equals the base line for line.
   */
  public boolean compare() throws UTMException
  {
    int numFiles = names.length;
    int[] base = symbols[UTMConstants.BASE_FILE_NO];
    boolean identical = true;

    // The head: the first lines equal in every file.
    int head = base.length;
    for (int file = 1; file < numFiles; file++)
    {
      int[] other = symbols[file];
      int h = 0;
      while (h < head && h < other.length && base[h] == other[h])
        h++;
      head = h;
    }

    // The tail: the last lines equal in every file, not overlapping the head.
    int tail = base.length - head;
    for (int file = 1; file < numFiles; file++)
    {
      int[] other = symbols[file];
      int t = 0;
      while (t < tail && t < other.length - head
             && base[base.length - 1 - t] == other[other.length - 1 - t])
        t++;
      tail = t;
    }
    numUnchangedHeadLines = head;
    numUnchangedTailLines = tail;

    for (int file = 0; file < numFiles; file++)
    {
      int[] other = symbols[file];
      FileData data = fileData[file];
      data.allocateBaseToN(base.length + 1);
      data.allocateNToBase(other.length + 1);
      data.setMapBaseToNLength(base.length + 1);
      data.setMapNToBaseLength(other.length + 1);

      for (int line = 1; line <= head; line++)
        match(data, line, line);
      for (int t = 0; t < tail; t++)
        match(data, base.length - t, other.length - t);

      matchLines(data, base, head, base.length - tail, other, head, other.length - tail);

      boolean same = Arrays.equals(base, other);
      data.setSameAsBase(same);
      identical &= same;

      fileInfo[file].setStartUnchangedTailNumber(other.length - tail + 1);
      if (tail > 0)
        fileInfo[file].setStartTailOffset(
            data.getLineTableEntry(other.length - tail).getFileOffset());
    }

    compared = true;
    return identical;
  }

  private void match(FileData data, int baseLine, int otherLine)
  {
    data.getBaseToN()[baseLine] = otherLine;
    data.getNToBase()[otherLine] = baseLine;
  }

  /**
   * Myers' O(ND) longest common subsequence of a[aLo..aHi) and b[bLo..bHi),
   * in linear space: the middle of a shortest edit path splits the problem
   * in two. Matched lines go into the maps (1-based).
   */
  private void matchLines(FileData data, int[] a, int aLo, int aHi, int[] b, int bLo, int bHi)
  {
    while (aLo < aHi && bLo < bHi && a[aLo] == b[bLo])
    {
      match(data, aLo + 1, bLo + 1);
      aLo++;
      bLo++;
    }
    while (aLo < aHi && bLo < bHi && a[aHi - 1] == b[bHi - 1])
    {
      match(data, aHi, bHi);
      aHi--;
      bHi--;
    }
    int n = aHi - aLo;
    int m = bHi - bLo;
    if (n == 0 || m == 0)
      return;

    int max = (n + m + 1) / 2;
    int offset = max + 1;
    int[] forward = new int[2 * max + 3];
    int[] backward = new int[2 * max + 3];
    Arrays.fill(forward, -1);
    Arrays.fill(backward, -1);
    forward[offset + 1] = 0;
    backward[offset + 1] = 0;
    int delta = n - m;
    boolean odd = (delta & 1) != 0;
    // diagonals that have left the grid are trimmed from either end
    int fStart = 0, fEnd = 0, bStart = 0, bEnd = 0;

    for (int d = 0; d <= max; d++)
    {
      for (int k = -d + fStart; k <= d - fEnd; k += 2)
      {
        int x = (k == -d || (k != d && forward[offset + k - 1] < forward[offset + k + 1]))
            ? forward[offset + k + 1] : forward[offset + k - 1] + 1;
        int y = x - k;
        while (x < n && y < m && a[aLo + x] == b[bLo + y])
        {
          x++;
          y++;
        }
        forward[offset + k] = x;
        if (x > n)
          fEnd += 2;
        else if (y > m)
          fStart += 2;
        else if (odd)
        {
          int kb = offset + delta - k;
          if (kb >= 0 && kb < backward.length && backward[kb] != -1 && x >= n - backward[kb])
          {
            split(data, a, aLo, aHi, b, bLo, bHi, x, y);
            return;
          }
        }
      }

      for (int k = -d + bStart; k <= d - bEnd; k += 2)
      {
        int x = (k == -d || (k != d && backward[offset + k - 1] < backward[offset + k + 1]))
            ? backward[offset + k + 1] : backward[offset + k - 1] + 1;
        int y = x - k;
        while (x < n && y < m && a[aHi - 1 - x] == b[bHi - 1 - y])
        {
          x++;
          y++;
        }
        backward[offset + k] = x;
        if (x > n)
          bEnd += 2;
        else if (y > m)
          bStart += 2;
        else if (!odd)
        {
          int kf = offset + delta - k;
          if (kf >= 0 && kf < forward.length && forward[kf] != -1)
          {
            int fx = forward[kf];
            int fy = fx - (kf - offset);
            if (fx >= n - x)
            {
              split(data, a, aLo, aHi, b, bLo, bHi, fx, fy);
              return;
            }
          }
        }
      }
    }
    // nothing in common
  }

  private void split(FileData data, int[] a, int aLo, int aHi, int[] b, int bLo, int bHi, int x, int y)
  {
    matchLines(data, a, aLo, aLo + x, b, bLo, bLo + y);
    matchLines(data, a, aLo + x, aHi, b, bLo + y, bHi);
  }

  public DiffIterator createDiffIterator() throws UTMException
  {
    if (!compared)
      compare();
    createDiffBlocks();
    return new DiffIterator(getNumFiles(), this);
  }

  public int getNumUnchangedHeadLines()
  {
    return numUnchangedHeadLines;
  }

  public int getNumUnchangedTailLines()
  {
    return numUnchangedTailLines;
  }

  /**
   * @return the 1-based line of the file where the unchanged tail starts.
   */
  public int getFileUnchangedTailLinesStartNumber(int file)
  {
    return fileInfo[file].getStartUnchangedTailNumber();
  }

  /**
   * @return the next block between head and tail, then a block of type NONE.
   */
  public DiffBlock getNextDiff()
  {
    if (nextDiff < diffBlocks.size())
      return diffBlocks.get(nextDiff++);

    DiffBlock none = new DiffBlock();
    none.reset();
    return none;
  }

  /**
   * @return the text of the 1-based line of the file, line end included.
   */
  public String getLineText(int file, int line) throws UTMException, IOException
  {
    LineTabEntry entry = fileData[file].getLineTableEntry(line - 1);
    if (entry == null)
      throw new UTMException(UTMMessages.INVALID_INDEX);
    fileInfo[file].setupRead(true, entry.getFileOffset());
    return fileInfo[file].getNextString(true);
  }

  public void close() throws IOException
  {
    if (fileInfo == null)
      return;
    for (FileInfo info : fileInfo)
    {
      if (info != null)
        info.close();
    }
  }

  /**
   * Cuts the base lines between head and tail into segments, in base order,
   * and makes each segment's blocks, one per other file in file order:
   * lines no file changes, the union of the overlapping changes of all files,
   * and inserts that fall strictly inside no change.
   */
  private void createDiffBlocks()
  {
    int numFiles = names.length;
    int first = numUnchangedHeadLines + 1;
    int last = symbols[UTMConstants.BASE_FILE_NO].length - numUnchangedTailLines;

    // Per file, the other line that base line b ends at (inserts after b
    // excluded), and the number of lines inserted after base line b.
    int[][] endOf = new int[numFiles][];
    int[][] inserted = new int[numFiles][];
    // The base ranges that some file changes or deletes: [start, end].
    ArrayList<int[]> ranges = new ArrayList<int[]>();

    for (int file = 1; file < numFiles; file++)
    {
      int[] baseToN = fileData[file].getBaseToN();
      int[] nToBase = fileData[file].getNToBase();
      int otherLast = symbols[file].length - numUnchangedTailLines;
      endOf[file] = new int[last + 1];
      inserted[file] = new int[last + 1];
      for (int b = 1; b < first; b++)
        endOf[file][b] = b;

      int b = first, n = first;
      while (b <= last || n <= otherLast)
      {
        if (b <= last && baseToN[b] != 0 && baseToN[b] == n)
        {
          endOf[file][b++] = n++;
          continue;
        }
        int baseStart = b;
        while (b <= last && baseToN[b] == 0)
          b++;
        while (n <= otherLast && nToBase[n] == 0)
          n++;
        if (b == baseStart)
        {
          inserted[file][b - 1] = n - endOf[file][b - 1] - 1;
        }
        else
        {
          endOf[file][b - 1] = n - 1;
          ranges.add(new int[] { baseStart, b - 1 });
        }
      }
    }

    // The union of the overlapping ranges.
    ranges.sort((r1, r2) -> r1[0] - r2[0]);
    ArrayList<int[]> unions = new ArrayList<int[]>();
    for (int[] range : ranges)
    {
      int[] current = unions.isEmpty() ? null : unions.get(unions.size() - 1);
      if (current != null && range[0] <= current[1])
        current[1] = Math.max(current[1], range[1]);
      else
        unions.add(new int[] { range[0], range[1] });
    }

    // Insert points that fall strictly inside no union.
    boolean[] insertPoint = new boolean[last + 1];
    for (int file = 1; file < numFiles; file++)
      for (int p = first - 1; p <= last; p++)
        if (inserted[file][p] > 0)
          insertPoint[p] = true;
    for (int[] union : unions)
      for (int p = union[0]; p < union[1]; p++)
        insertPoint[p] = false;

    diffBlocks = new ArrayList<DiffBlock>();
    nextDiff = 0;
    int u = 0;
    int b = first;
    while (true)
    {
      if (b - 1 <= last && insertPoint[b - 1])
      {
        for (int file = 1; file < numFiles; file++)
        {
          int p = b - 1;
          if (inserted[file][p] > 0)
            addBlock(UTMConstants.DIFFTYPE.INSERT, file, p, p,
                     endOf[file][p] + 1, endOf[file][p] + inserted[file][p]);
        }
      }
      if (b > last)
        break;

      if (u < unions.size() && unions.get(u)[0] == b)
      {
        int start = b, end = unions.get(u)[1];
        for (int file = 1; file < numFiles; file++)
        {
          int otherStart = endOf[file][start - 1] + inserted[file][start - 1] + 1;
          int otherEnd = endOf[file][end];
          if (!changes(file, start, end, inserted[file]))
            addBlock(UTMConstants.DIFFTYPE.UNCHANGED, file, start, end, otherStart, otherEnd);
          else if (otherEnd < otherStart)
            addBlock(UTMConstants.DIFFTYPE.DELETE, file, start, end, otherEnd, otherEnd);
          else
            addBlock(UTMConstants.DIFFTYPE.CHANGED, file, start, end, otherStart, otherEnd);
        }
        b = end + 1;
        u++;
        continue;
      }

      // lines no file changes, up to the next union or insert point
      int end = (u < unions.size()) ? unions.get(u)[0] - 1 : last;
      for (int p = b; p < end; p++)
      {
        if (insertPoint[p])
        {
          end = p;
          break;
        }
      }
      for (int file = 1; file < numFiles; file++)
      {
        int[] baseToN = fileData[file].getBaseToN();
        addBlock(UTMConstants.DIFFTYPE.UNCHANGED, file, b, end, baseToN[b], baseToN[end]);
      }
      b = end + 1;
    }

    findMoves();
  }

  /**
   * @return true when the file changes a base line of start..end, or inserts
   *         lines strictly inside it.
   */
  private boolean changes(int file, int start, int end, int[] inserted)
  {
    int[] baseToN = fileData[file].getBaseToN();
    for (int b = start; b <= end; b++)
    {
      if (baseToN[b] == 0 || (b < end && inserted[b] > 0))
        return true;
    }
    return false;
  }

  private void addBlock(UTMConstants.DIFFTYPE type, int file, int baseStart, int baseEnd,
                        int otherStart, int otherEnd)
  {
    DiffBlock block = new DiffBlock();
    block.reset();
    block.setDiffType(type);
    block.setBaseStart(baseStart);
    block.setBaseEnd(baseEnd);
    block.setOtherStart(otherStart);
    block.setOtherEnd(otherEnd);
    block.setOtherFileIndex(file);
    block.setDiffEngine(this);
    diffBlocks.add(block);
  }

  /**
   * Within one file, a delete whose base lines equal, line for line, the
   * lines of an insert elsewhere is a move.
   */
  private void findMoves()
  {
    int[] base = symbols[UTMConstants.BASE_FILE_NO];
    for (DiffBlock delete : diffBlocks)
    {
      if (delete.getDiffType() != UTMConstants.DIFFTYPE.DELETE)
        continue;
      int length = delete.getBaseEnd() - delete.getBaseStart() + 1;
      for (DiffBlock insert : diffBlocks)
      {
        if (insert.getDiffType() != UTMConstants.DIFFTYPE.INSERT
            || insert.getOtherFileIndex() != delete.getOtherFileIndex()
            || insert.getOtherEnd() - insert.getOtherStart() + 1 != length)
          continue;
        int[] other = symbols[insert.getOtherFileIndex()];
        boolean equal = true;
        for (int i = 0; equal && i < length; i++)
          equal = base[delete.getBaseStart() - 1 + i] == other[insert.getOtherStart() - 1 + i];
        if (!equal)
          continue;
        delete.setDiffType(UTMConstants.DIFFTYPE.DELETE_MOVE);
        delete.setMoveStart(insert.getOtherStart());
        delete.setMoveEnd(insert.getOtherEnd());
        insert.setDiffType(UTMConstants.DIFFTYPE.INSERT_MOVE);
        insert.setMoveStart(delete.getBaseStart());
        insert.setMoveEnd(delete.getBaseEnd());
        break;
      }
    }
  }
}
