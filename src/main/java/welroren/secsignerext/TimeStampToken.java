/*
 * Reads a time stamp token as CMS signed data through SignedDataReader, and sets the content type
 * to SIGNED_DATA after the superclass has consumed the bytes or stream. The TstInfo and signer
 * certificate getters call decodeContent while needsParse is true. getSignerInfo reads signedData
 * directly without that call.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;

public class TimeStampToken extends SignedDataReader
{
    private SignerInfo signerInfo = null;
    private boolean needsParse = true;

    public TimeStampToken(Asn1Sequence tspToken) throws ParseException, IOException
    {
        super(tspToken.getRawBytes());
        setSignedDataType();
    }

    public TimeStampToken(InputStream in) throws ParseException, IOException
    {
        super(in);
        setSignedDataType();
    }

    public void setSignedDataType() throws ParseException
    {
        setContentType(Asn1ObjectIdentifier.SIGNED_DATA);
    }

    public TstInfo getTstInfo() throws ParseException
    {
        if(needsParse)
            decodeContent();
        return (TstInfo)signedData.getContentInfo().getDecodedContent();
    }

    public X509Certificate2 getSignerCertificate() throws ParseException
    {
        if(needsParse)
            decodeContent();
        return signedData.getSignerCertificate(0);
    }

    public SignerInfo getSignerInfo() throws ParseException
    {
        // Throws for any count other than one, for example 0 or 2, instead of choosing a signer.
        int count = signedData.getSignerInfoCount();
        if(count != 1)
            throw new ParseException("TimeStampToken contains " + count + " SignerInfos.", 0);

        return signedData.getSignerInfo(0);
    }

    /**
     * Takes the same decode path as getTstInfo.
     */
    public Date getGenTime() throws ParseException
    {
        return getTstInfo().getGenTime();
    }
}
