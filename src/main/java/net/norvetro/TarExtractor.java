/*
 * Unpacks a gzip-compressed tar stream into a target directory, creating the directory when needed
 * and rejecting any entry whose path resolves outside it. Entries are handled in stream order:
 * files are copied through a 2048-byte buffer and directories are created as they appear. Every
 * created file and the target directory are registered for deletion when the VM exits. The first
 * directory entry is returned, or null when the archive holds no directory entries.
 */
package net.norvetro;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

/**
 * TarExtractor - class that extracts gzipped tar files.
 */
final class TarExtractor
{
    public static File extractTar(InputStream tgzPackageStream, File targetDir) throws IOException
    {
        if (!targetDir.isDirectory())
        {
            if (!targetDir.mkdirs())
                throw new RuntimeException("Directory does not exist and couldn't be created");
        }
        targetDir.deleteOnExit();

        TarInputStream entryStream =
                new TarInputStream(new GZIPInputStream(new BufferedInputStream(tgzPackageStream)));

        File resultDir = null;
        TarEntry entry;
        int count;
        byte data[] = new byte[2048];
        // The trailing separator stops a sibling directory from passing the prefix test: with
        // target /a/b, the entry ../b2/x resolves to /a/b2/x, which does not start with /a/b/.
        String targetPath = targetDir.getCanonicalPath() + File.separator;

        try
        {
            while ((entry = entryStream.getNextEntry()) != null)
            {
                File currentFile = new File(targetDir, entry.getName());
                // Entries must not be written outside of the target directory
                if (!currentFile.getCanonicalPath().startsWith(targetPath))
                    throw new IOException("Tar entry is outside of the target directory: " + entry.getName());
                if (!entry.isDirectory())
                {
                    BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(currentFile));
                    try
                    {
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each file gets only its own bytes.
                        while ((count = entryStream.read(data)) != -1)
                            dest.write(data, 0, count);
                        dest.flush();
                    }
                    finally
                    {
                        dest.close();
                    }
                }
                else
                {
                    if (resultDir == null)
                        resultDir = currentFile;
                    if (!currentFile.mkdirs())
                        throw new RuntimeException("Directory couldn't be extracted");
                }
                currentFile.deleteOnExit();
            }
        }
        finally
        {
            entryStream.close();
        }
        return resultDir;
    }
}
