/*
 * Stream-copy helpers: copyRawResource writes an app raw resource to a file path, and concatFiles
 * joins several files, in order, into one output. Each creates the destination if it is absent,
 * and opening a FileOutputStream on it truncates any old content. IOExceptions go to the caller.
 */
package net.tordavan.map.api;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
  public static void copyRawResource(Context context, int resId, String destName)
      throws IOException {
    File dbFile = new File(destName);
    if (!dbFile.exists()) {
      dbFile.createNewFile();
    }

    try (FileOutputStream fileOut = new FileOutputStream(destName);
        BufferedOutputStream bufferOut = new BufferedOutputStream(fileOut);
        InputStream rawFileStream = context.getResources().openRawResource(resId);
        BufferedInputStream bufferIn = new BufferedInputStream(rawFileStream)) {

      // The copy runs in 2048-byte chunks until read returns -1. For example, 5000 bytes are
      // written as 2048, then 2048, then 904.
      byte[] buff = new byte[2048];
      int numRead;
      while ((numRead = bufferIn.read(buff)) > 0) {
        fileOut.write(buff, 0, numRead);
      }

      bufferOut.flush();
    }
  }

  /**
   * Appends the files in array order. An empty array gives an empty output file and true.
   */
  public static boolean concatFiles(String[] fileNames, String joinedFileName)
      throws IOException {
    File joinedFile = new File(joinedFileName);
    if (!joinedFile.exists()) {
      joinedFile.createNewFile();
    }

    boolean result = true;
    try (FileOutputStream fileOut = new FileOutputStream(joinedFileName);
        BufferedOutputStream bufferOut = new BufferedOutputStream(fileOut)) {

      // One 1024-byte buffer is reused for every input file.
      byte[] buff = new byte[1024];
      int numRead;
      for (int i = 0; i < fileNames.length; i++) {
        File f = new File(fileNames[i]);
        // A missing input stops the join. Earlier files have already been written, but the output
        // file is deleted and false is returned. Example: with ["a","b"] and b missing, a is
        // copied, then the output is removed.
        if (!f.exists()) {
          bufferOut.flush();
          bufferOut.close();
          joinedFile.delete();
          result = false;
          break;
        }

        try (InputStream fileIn = new FileInputStream(f);
            BufferedInputStream bufferIn = new BufferedInputStream(fileIn)) {
          while ((numRead = bufferIn.read(buff)) > 0) {
            fileOut.write(buff, 0, numRead);
          }
        }
      }

      if (result) {
        bufferOut.flush();
      }
    }
    return result;
  }
}
