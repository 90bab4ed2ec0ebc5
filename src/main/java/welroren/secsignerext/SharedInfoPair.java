package welroren.secsignerext;

/**
 * The two ECC-CMS-SharedInfo encodings of a key agreement recipient: key wrap algorithm without
 * parameters and with NULL parameters.
 */
public class SharedInfoPair
{
    private byte[] sharedInfo;
    private byte[] sharedInfoWithNull;

    public SharedInfoPair(byte[] sharedInfo, byte[] sharedInfoWithNull)
    {
        this.sharedInfo = sharedInfo;
        this.sharedInfoWithNull = sharedInfoWithNull;
    }
}
