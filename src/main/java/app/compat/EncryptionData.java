/*
 * Holds a track's encryption settings (a mode, encrypted and clear block counts, and key bytes) in
 * final fields that the constructor sets once.
 */
package app.compat;

public final class EncryptionData {
    public final int mode;
    public final int encryptedBlocks;
    public final int clearBlocks;
    public final byte[] key;

    public EncryptionData(int mode, int encryptedBlocks, int clearBlocks, byte[] key) {
        this.mode = mode;
        this.encryptedBlocks = encryptedBlocks;
        this.clearBlocks = clearBlocks;
        this.key = key;
    }
}
