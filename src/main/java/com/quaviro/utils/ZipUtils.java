/*
 * Packs a file or a directory tree into a zip file, extracts a zip into a directory, and opens one
 * entry of a zip as a stream. zip walks directories recursively through zipFileOrDirectory and
 * builds entry names with "/". unzip creates parent directories as needed and calls
 * FileUtil.clearFolder on the output directory when anything fails. readZipResStream leaves the
 * ZipFile open until the caller closes the returned stream. Both reading methods stop with an
 * IOException when an entry name contains "../".
 */
package com.quaviro.utils;

import com.quaviro.io.InputStreamProxy;
import com.quaviro.utils.exception.PromptException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * zip压缩
 *
 */
public class ZipUtils {
    /**
     * 把文件夹中的文件搞到zip压缩包内
     *
     * @param source      压缩的文件或文件夹
     * @param zipFilePath 生存的zip文件
     */
    public static void zip(String source, String zipFilePath) throws IOException {
        // A single file becomes one root entry. For a directory, its children become root entries
        // and the directory's own name is left out. For example, source "a" holding "b/c.txt"
        // yields the entry "b/c.txt". IOExceptions are printed and rethrown, so an incomplete
        // archive never passes for a complete one.
        ZipOutputStream zipOutputStream = null;

        try {
            File zipFile = new File(zipFilePath);
            File folderFile = new File(source);
            // FileOutputStream creates or truncates the target file; its parent directory has to
            // exist already.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(
                    zipFile));
            if (folderFile.isFile()) {
                zipFileOrDirectory(zipOutputStream, folderFile, "");
            }else {
                // If source is neither a file nor a listable directory, listFiles returns null and
                // the loop throws NullPointerException, which the IOException catch does not
                // handle.
                File[] subFiles = folderFile.listFiles();
                for (int i = 0; i < subFiles.length; i++) {
                    zipFileOrDirectory(zipOutputStream, subFiles[i], "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }finally {
            // Closing also finishes the archive, so a failure here is rethrown. If it happens
            // during another exception, it replaces that exception.
            if(zipOutputStream != null){
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * 迭代复制文件到zip文件内的工具方法
     *
     * @param zipOutputStream
     * @param fileOrDirectory
     * @param curPath
     * @throws IOException
     */
    private static void zipFileOrDirectory(ZipOutputStream zipOutputStream,
                                             File fileOrDirectory, String curPath) throws IOException {
        FileInputStream in = null;
        try {
            // 如果是目录,则继续迭代
            if (!fileOrDirectory.isDirectory()) {
                // 压缩文件
                byte[] buffer = new byte[4096];
                int bytes_read;
                in = new FileInputStream(fileOrDirectory);
                // curPath is "" at the top and ends with "/" below it, so file c.txt in directory
                // b gets the entry "b/c.txt".
                ZipEntry entry = new ZipEntry(curPath
                        + fileOrDirectory.getName());
                zipOutputStream.putNextEntry(entry);
                // Copies in 4096-byte chunks until read returns -1.
                while ((bytes_read = in.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, bytes_read);
                }
                zipOutputStream.closeEntry();
            } else {
                // Only files produce entries, so an empty directory leaves nothing in the archive.
                File[] entries = fileOrDirectory.listFiles();
                for (int i = 0; i < entries.length; i++) {
                    zipFileOrDirectory(zipOutputStream, entries[i],
                            curPath + fileOrDirectory.getName() + "/");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    // A failure while closing the input is only printed, so it never hides an
                    // exception from the copy.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解压zip文件
     *
     * @param zipFileName
     * @param outputDirectory
     * @throws IOException
     */
    public static void unzip(String zipFileName, String outputDirectory) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFileName);
            Enumeration e = zipFile.entries();
            ZipEntry zipEntry = null;
            File dest = new File(outputDirectory);
            // The output directory is created first, so top-level entries can be written without
            // their own directory entries.
            dest.mkdirs();
            while (e.hasMoreElements()) {
                zipEntry = (ZipEntry) e.nextElement();
                String entryName = zipEntry.getName();
                LogPrint.debug("ZipUtils", "unzip " + entryName);
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // Any entry name containing "../" stops the whole extraction, and the catch
                    // below then clears the output directory.
                    if(entryName.contains("../")){
                        throw new IOException("zip中包含非法字符：" + entryName);
                    }
                    if (zipEntry.isDirectory()) {
                        String name = zipEntry.getName();
                        // Directory entry names end in "/", which is cut off here, e.g. "b/"
                        // becomes "b".
                        name = name.substring(0, name.length() - 1);
                        File f = new File(outputDirectory + File.separator + name);
                        f.mkdirs();
                    } else {
                        // Both '\\' and '/' are checked; for each one found, every directory up to
                        // the last separator is created, e.g. "b/c/d.txt" creates "<out>/b/c".
                        int index = entryName.lastIndexOf("\\");
                        if (index != -1) {
                            File df = new File(outputDirectory + File.separator
                                    + entryName.substring(0, index));
                            df.mkdirs();
                        }
                        index = entryName.lastIndexOf("/");
                        if (index != -1) {
                            File df = new File(outputDirectory + File.separator
                                    + entryName.substring(0, index));
                            df.mkdirs();
                        }
                        File f = new File(outputDirectory + File.separator
                                + zipEntry.getName());
                        in = zipFile.getInputStream(zipEntry);
                        // A file already at that path is overwritten.
                        out = new FileOutputStream(f);
                        int c;
                        byte[] by = new byte[1024];
                        while ((c = in.read(by)) != -1) {
                            out.write(by, 0, c);
                        }
                        out.flush();
                    }
                }catch (IOException ex){
                    ex.printStackTrace();
                    throw ex;
                }finally {
                    if(in != null){
                        try {
                            // Failures while closing the entry's streams are ignored, so they
                            // never hide a copy error.
                            in.close();
                        }catch (IOException ex){
                        }
                    }
                    if(out != null){
                        try {
                            out.close();
                        }catch (IOException ex){
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // On any failure, including the "../" check, FileUtil.clearFolder is called on the
            // output directory before the exception is rethrown.
            FileUtil.clearFolder(new File(outputDirectory));
            throw e;
        }finally {
            if(zipFile != null){
                try {
                    zipFile.close();
                }catch (IOException e) {
                }
            }
        }
    }

    /**
     * 加载zip包内的资源
     * @param zipPath
     * @param resPath
     * @return
     * @throws IOException
     */
    public static InputStream readZipResStream(String zipPath, String resPath) throws IOException {
        try {
            // On success this ZipFile is not closed here; the returned stream takes it over.
            ZipFile zipFile = new ZipFile(zipPath);
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                String entryName = zipEntry.getName();
                if(entryName.contains("../")){
                    throw new IOException("zip中包含非法字符：" + entryName);
                }
                // The name must match exactly, e.g. "res/a.png", not "/res/a.png". Directory
                // entries never match.
                if (!zipEntry.isDirectory() && resPath.equals(entryName)) {
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    // Closing the returned proxy closes the entry stream first, then the ZipFile.
                    return new InputStreamProxy(inputStream) {
                        @Override
                        public void close() throws IOException {
                            super.close();
                            zipFile.close();
                        }
                    };
                }
            }
            // When no entry matches, the ZipFile is closed before PromptException is thrown.
            zipFile.close();
            throw new PromptException("找不到资源：" + resPath);
        } catch (Throwable e) {
            e.printStackTrace();
            // Every failure is printed and rethrown unchanged.
            throw e;
        }
    }
}
