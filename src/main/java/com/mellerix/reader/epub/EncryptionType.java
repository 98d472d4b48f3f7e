/*
 * Names the two encryption modes a book can be tagged with: Fairplay or none.
 */
package com.mellerix.reader.epub;

public enum EncryptionType {
    EncryptionFairplay,
    EpubEncryptionNone
}
