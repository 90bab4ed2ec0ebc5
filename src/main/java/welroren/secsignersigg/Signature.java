package welroren.secsignersigg;

import java.text.ParseException;
import java.util.Date;

import welroren.secsignerext.OcspResponse;

/**
 * A signature or document time-stamp of a PDF document with the bytes it covers.
 */
public class Signature {

	final byte[] pdfBytes;
	final int rangeStart1;
	final int len1;
	final int rangeStart2;
	final int len2;
	final CmsSignedData signedData;
	final byte[] contents;
	final byte[] certificate;
	final X509Cert[] dssCertificates;
	final OcspResponse[] dssOcspResponses;
	final CrlResp[] dssCrls;
	final int objectNumber;
	final Date signingTime;
	final String subFilter;
	final PdfDictionary signatureDict;
	final int revisionIndex;
	final boolean topMostInRevision;

	Signature(byte[] pdfBytes, int rangeStart1, int len1, int rangeStart2, int len2, CmsSignedData signedData,
			byte[] contents, byte[] certificate, X509Cert[] dssCertificates, OcspResponse[] dssOcspResponses, CrlResp[] dssCrls,
			int objectNumber, Date signingTime, String subFilter, PdfDictionary signatureDict, int revisionIndex, boolean topMostInRevision) {
		this.pdfBytes = pdfBytes;
		this.rangeStart1 = rangeStart1;
		this.len1 = len1;
		this.rangeStart2 = rangeStart2;
		this.len2 = len2;
		this.signedData = signedData;
		this.contents = contents;
		this.certificate = certificate;
		this.dssCertificates = dssCertificates;
		this.dssOcspResponses = dssOcspResponses;
		this.dssCrls = dssCrls;
		this.objectNumber = objectNumber;
		this.signingTime = signingTime;
		this.subFilter = subFilter;
		this.signatureDict = signatureDict;
		this.revisionIndex = revisionIndex;
		this.topMostInRevision = topMostInRevision;
	}

	/** True if the field or one of its parents has the field type /Sig. */
	static boolean isSignatureField(PdfDictionary field) throws ParseException {
		for (PdfDictionary node = field; node != null; node = node.getAs("Parent", PdfDictionary.class)) {
			PdfObject ft = node.getResolved("FT");
			if (ft != null) return ft instanceof PdfName && ft.matches("Sig");
		}
		return false;
	}

	/** The CMS or time-stamp token as it stands in /Contents, with the padding of the gap. */
	public byte[] getContents() {
		return contents;
	}

	public Date getSigningTime() {
		return signingTime;
	}

	public String getSubFilter() {
		return subFilter;
	}

	/** The revision the signature was added in, 0 for the oldest. */
	public int getRevisionIndex() {
		return revisionIndex;
	}
}
