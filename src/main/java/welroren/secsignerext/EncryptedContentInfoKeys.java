package welroren.secsignerext;

/**
 * The two ECC-CMS-SharedInfo encodings of a key agreement recipient: key wrap algorithm without
 * parameters and with NULL parameters.
 */
public class EncryptedContentInfoKeys
{
    private byte[] sharedInfo;
    private byte[] sharedInfoWithNull;

    public EncryptedContentInfoKeys(byte[] sharedInfo, byte[] sharedInfoWithNull)
    {
        this.sharedInfo = sharedInfo;
        this.sharedInfoWithNull = sharedInfoWithNull;
    }
}
