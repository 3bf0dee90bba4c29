/*
 * Pairs a JAR entry name with its hex SHA-256 digest, as collected by
 * SignatureChecker.collectDigests.
 */
package com.dorbetor.intecom.vtc.signature;

public class DigestEntry {

    public String name;
    public String digest;

    public DigestEntry(String name, String digest) {
        this.name = name;
        this.digest = digest;
    }

    public String getName() {
        return name;
    }

    public String getDigest() {
        return digest;
    }
}
