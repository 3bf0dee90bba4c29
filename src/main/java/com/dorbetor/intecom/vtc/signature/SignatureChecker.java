/*
 * Computes integrity data for the installed app: a SHA-256 fingerprint of the signing certificate,
 * a version string, and SHA-256 digests of dex files and certain libraries inside the APK.
 * collectDigests opens the APK as a JarFile; for each matching entry, digestEntry reads the bytes
 * through readStream and hashes them through digestHex, digestBytes and toHex. Results go into the
 * shared Constants fields rather than being returned, so readers must call collectDigests first.
 */
package com.dorbetor.intecom.vtc.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dorbetor.intecom.vtc.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class SignatureChecker {

    /** Context used to reach the package manager and the APK path */
    public Context context;

    public SignatureChecker(Context context) {
        this.context = context;
    }

    /* Convenience method to digest a string */
    public byte[] digestString(String data) throws NoSuchAlgorithmException {
        // String input is turned into bytes with the platform default charset, so a hash of
        // non-ASCII text depends on that charset.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return digest.digest(data.getBytes());
    }

    /* Convenience method to digest bytes */
    public byte[] digestBytes(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return digest.digest(data);
    }

    /* Convenience method to digest bytes and return a hex-encoded string */
    public String digestHex(byte[] data) throws NoSuchAlgorithmException {
        byte[] digestedData = digestBytes(data);
        return toHex(digestedData);
    }

    /* Reads in a zip entry, digests it, and returns the digest */
    public String digestEntry(JarFile jarFile, ZipEntry entry)
            throws NoSuchAlgorithmException, IOException {

        // The buffer is sized to the entry's declared uncompressed size, and the digest covers
        // every byte read until end of stream.
        try (InputStream inputStream = jarFile.getInputStream(entry)) {
            int classEntrySize = (int) entry.getSize();
            byte[] classEntryBytes = readStream(inputStream, classEntrySize);
            return digestHex(classEntryBytes);
        } catch (IOException ioex) {
            System.out.println("Could not obtain class entry for " + entry.getName());
            throw ioex;
        }
    }

    public byte[] readStream(InputStream is, int approxSize) throws IOException {
        /* ByteArrayOutputStream collects written bytes */
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            /* Buffer sized to the given entry size */
            byte[] buffer = new byte[approxSize];
            int n;
            /* Copy bytes from InputStream into buffer, then copy buffer into ByteArrayOutputStream... */
            while ((n = is.read(buffer)) != -1) {
                // A read may fill less than the whole buffer, so only the n bytes it reports are
                // copied on each pass.
                baos.write(buffer, 0, n);
            }
            baos.flush();
            /* Returns a copy of the bytes stored in the ByteArrayOutputStream */
            return baos.toByteArray();
        }
    }

    /* Returns a hex-encoded string of the passed bytes */
    static String toHex(byte[] digestedBytes) {
        // BigInteger with signum 1 reads the bytes as an unsigned number, and the width of twice
        // the byte count puts leading zeros back: bytes 0x0A,0xFF give 2815, which %04X formats as
        // 0AFF.
        return String.format("%0" + (digestedBytes.length*2) + "X", new BigInteger(1, digestedBytes));
    }

    public String getSignature(String packageName, boolean digested) throws NoSuchAlgorithmException {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Signature[] signatures = packageInfo.signatures;
        // toChars gives the certificate encoding as hex characters, so the digested form hashes
        // that hex text rather than the raw certificate bytes; only the first signature is used.
        String certificate = new String(signatures[0].toChars());

        if(digested) {
            return toHex(digestString(certificate));
        }
        else {
            return certificate;
        }

    }

    public String getVersion(String packageName) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Joins versionName and versionCode with a slash, for example 1.2/15.
        return packageInfo.versionName + "/" + packageInfo.versionCode;
    }

    public void collectDigests() throws IOException {
        // Get path to APK
        String apkPath = context.getApplicationInfo().sourceDir;
        JarFile jarFile = null;

        try {
            jarFile = new JarFile(apkPath);
            // Get the APK's Jar entries
            Enumeration<JarEntry> jarEntries = jarFile.entries();

            ArrayList<DigestEntry> digestEntries = new ArrayList<>();

            while (jarEntries.hasMoreElements()) {

                ZipEntry zipEntry = jarEntries.nextElement();

                // These are substring matches: any entry name containing .dex, such as classes.dex
                // or classes2.dex, is digested and kept for the summary.
                if(zipEntry.getName().contains(".dex")) {
                    String digest = digestEntry(jarFile, zipEntry);
                    DigestEntry entry = new DigestEntry(zipEntry.getName(), digest);
                    digestEntries.add(entry);
                }

                // armeabi also matches armeabi-v7a paths, so when several entries match, the one
                // enumerated last wins; the x86 check below likewise matches x86_64.
                if (zipEntry.getName().contains("libmono.so") && zipEntry.getName().contains("armeabi")) {
                    Constants.armeabiDigest = "armeabi: " + digestEntry(jarFile, zipEntry);
                }

                if (zipEntry.getName().contains("libmono.so") && zipEntry.getName().contains("x86")) {
                    Constants.x86Digest = "x86: " + digestEntry(jarFile, zipEntry);
                }

                if (zipEntry.getName().contains("Assembly-CSharp.dll")) {
                    Constants.assemblyDigest = digestEntry(jarFile, zipEntry);
                }
            }

            jarFile.close();

            // The summary is built only after every entry has been read, so a failure mid-loop
            // leaves it unchanged while any library digests already set remain; pairs are appended
            // as name:digest with no separator between them.
            for (DigestEntry digest: digestEntries) {
                Constants.digestSummary += digest.getName() + ":" + digest.getDigest();
            }

        } catch (IOException ioex) {
            ioex.printStackTrace();
        } catch (NoSuchAlgorithmException nsa) {
            nsa.printStackTrace();
        } catch (OutOfMemoryError oome) {
            // Each entry is read whole into memory, so a large one can exhaust the heap; that
            // error is logged and swallowed like the others.
            oome.printStackTrace();
        } finally {
            // Closes the file on the failure paths too; under the Closeable contract, a second
            // close after the one above has no effect.
            if(jarFile != null) {
                try {
                    jarFile.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
