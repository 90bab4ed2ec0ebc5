package welroren.secsignersigg;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import welroren.pdf.PDFAnnotationDataItem;
import welroren.secsignerext.Asn1Object;
import welroren.secsignerext.HexUtil;
import welroren.secsignerext.Messages;
import welroren.secsignerext.OcspResponse;
import welroren.secsignerext.SignedCrl;
import welroren.secsignerext.TimeStampToken;

/**
 * A PDF document that can be parsed, signed and written.
 */
public class PdfDocument implements PdfReadable, PdfWritable, Iterable<XrefSection> {

	/** File ID[0] from the trailer dictionary. */
	private byte[] docId0;
	/** File ID[1] from the trailer dictionary. */
	private byte[] docId1;

	/** The complete PDF document. */
	protected byte[] pdfBytes;

	private String sourceName;

	/** Whether the document is linearized. */
	protected boolean linearized;

	/** Whether the xref is given in the form of a stream. */
	protected boolean xrefStream;

	/** All signature dictionaries existing in this PDF. */
	private ArrayList<PdfDictionary> signatureDicts;

	/** Annotation Signature Dictionaries. */
	private ArrayList<PdfDictionary> sigAnnotDicts;

	/** Signature objects read from this PDF. */
	protected ArrayList<Signature> signatures;

	/** Form fields read from this PDF. */
	protected ArrayList<PdfDictionary> formFieldDicts;

	protected ArrayList<FormField> formFields;

	/** Certificates of this PDF. */
	private X509Cert[] certificates;
	/** OCSP responses to this PDF. */
	private OcspResponse[] ocspResponses;
	/** CRLs of this PDF. */
	private CrlResp[] crls;

	protected HashMap<Integer, XrefEntry> xrefEntries;

	/** Cache of PDF objects (indirect objects), that were read from this PDF file for a specific object id. */
	private HashMap<Integer, PdfIndirectObject> objectCache;

	/** PDF version of this PDF. */
	private String version;

	/** The trailer order. More actual trailers come first. Values are byte offsets.
	 * <code>-1</code> means no offset entry was given for the trailer.
	 */
	protected LinkedList<Integer> trailerOrder;

	/** Object numbers already fully loaded. */
	private HashSet<Integer> loadedObjects;

	/** The Document Catalog (Root of PDF tree). */
	private PdfDictionary catalog;

	/** The xref table of this PDF document. */
	protected XrefTable xrefTable;

	/** Resources. */
	private PdfDictionary resourcesDict;

	/** Encryption dictionary. */
	private PdfDictionary encryptDict;

	/** Encryption handler. */
	private Encryption encryption;

	/** The dictionary with the smallest byte offset in a linearized document. */
	private PdfDictionary firstPageDict;

	/** Pre-calculated next object number. */
	private int nextObjNum;

	/** The signatures start index in PDF byte array of currently parsed document. */
	private int sigContentsStart;
	/** The signature end index in PDF byte array of currently parsed document. */
	private int sigContentsEnd;
	/** The length of bytes after the signature in the PDF byte array. */
	private int sigTrailingBytes;

	private HashMap<String, PdfDictionary> fontMap;

	protected ArrayList<PdfObject> pages;

	/** In some cases the signature content is empty because it was stripped.
	This information can be set here. */
	private boolean assumeStripped;

	/**
	 * The constructor initializes all required variables of the class.
	 */
	public PdfDocument() {
		this.assumeStripped = false;
		init();
	}

	/**
	 * Constructor.
	 * @param pdf The byte array containing PDF data.
	 * @throws ParseException On parsing errors.
	 * @throws FormatException
	 */
	public PdfDocument(byte[] pdf) throws ParseException, FormatException {
		this(pdf, false);
	}

	/**
	 * Constructor.
	 * @param pdf The byte array containing PDF data.
	 * @param assumeStrippedSignatures True if the existing signatures of this document shall be assumed to be stripped.
	 * @throws ParseException On parsing errors.
	 * @throws FormatException An invalid structure of the PDF was detected that does not allow further processing.
	 */
	public PdfDocument(byte[] pdf, boolean assumeStrippedSignatures) throws ParseException, FormatException {
		this();
		if (pdf == null) throw new ParseException("Cannot parse PDF document. PDF data is null.", 0);
		assumeStripped = assumeStrippedSignatures;
		this.pdfBytes = pdf;
		try {
			this.parseDocument();
		} catch (FormatException | ParseException ex) {
			throw ex;
		}
		catch (Exception ex) {
			LogFormatter.logException(ex);
			throw new ParseException("Exception during parse process: "+ex.toString(),0);
		}
	}

	/**
	 * Initializes internal state of the object in order to be able to work with it.
	 */
	private final void init() {
		version = "1.4";
		xrefTable = new XrefTable();

		trailerOrder = new LinkedList<>();
		xrefEntries = new HashMap<>();
		loadedObjects = new HashSet<>();
		objectCache = new HashMap<>();
		fontMap = new HashMap<>();
		pages = new ArrayList<>();
	}


	/**
	 * Load all objects from this PDF to the object cache.
	 */
	private final void loadAllObjects() throws ParseException {
		ArrayList<Integer> ids = new ArrayList<>(xrefEntries.keySet());
		Collections.sort(ids);

		for (Integer i : ids) {
			loadObject(i.intValue(), true);
		}
	}


	/**
	 * Parse the PDF header to get document state (encrypted or not, version, linearized, ...).
	 * @throws ParseException On parsing errors.
	 * @throws FormatException
	 */
	private final void parseHeader() throws ParseException, FormatException {
		// read header
		String header = new String(this.pdfBytes, 0, 8, StandardCharsets.ISO_8859_1);
		if (!header.startsWith("%PDF-")) {
			LogFormatter.error("No PDF header line found: "+header);
			throw new ParseException("No PDF header line found.", 0);
		}
		this.version = header.substring(5, 8);

		// linearized
		this.linearized = ArrayUtil.indexOfInRange(LINEARIZED_MARKER, this.pdfBytes, 0, 200) >= 0;
		if (linearized) LogFormatter.debug("PDF document is linearized");

		// 1. find start of last xref-section
		int pos = findStartXref(this.pdfBytes, false);
		if (0 > pos) throw new ParseException("newest startxref not found", 0);

		if (pos == 0) {
			// to handle hybrid-reference PDF files
			if (!linearized) LogFormatter.warning("PDF startxref offset cannot be 0");
			pos = findStartXref(this.pdfBytes, !linearized);
		}

		// 2. read all xref-sections to generate xref-map
		parseXref(pos, -1);

		PdfObject idEntry = this.xrefTable.getTrailer().get("ID");
		if (idEntry != null && idEntry instanceof PdfArray) {
			PdfArray id = (PdfArray) idEntry;
			if (id.size() >= 1) {
				PdfObject first = id.get(0);
				if (first instanceof PdfString)
					this.docId0 = ((PdfString)first).getBytes();
				if (id.size() > 1) {
					PdfObject second = id.get(1);
					if (second instanceof PdfString) this.docId1 = ((PdfString)second).getBytes();
				}
				else this.docId1 = this.docId0;
			}
		}
		// encrypted?
		PdfObject encrypt = this.xrefTable.getTrailer().getResolved("Encrypt");
		if (encrypt != null) {
			if (encrypt instanceof PdfNull) {
				LogFormatter.notice("Found null as Encrypt object. Treat PDF document as not encrypted");
			}
			else {
				if (!(encrypt instanceof PdfDictionary)) throw new ParseException("Unknown object for Encrypt: "+encrypt.getClass().getName(), 0);
				this.encryptDict = (PdfDictionary) encrypt;
				this.encryption = new Encryption(this, this.encryptDict, null);
			}
		}

		// trailers and xref
		this.xrefTable.mergeTrailers();
	}


	private final void parseDocument() throws ParseException, FormatException {
		parseHeader();

		// in a linearized document, find the dictionary with the smallest byte offset
		if (this.linearized) {
			int mx = pdfBytes.length, idx = 0;
			for (Integer i : xrefEntries.keySet()) {
				XrefEntry xe = xrefEntries.get(i);
				if (!xe.isCompressed() && !xe.isFree()) {
					int off = xe.getOffset();
					if (off > 0 && off < mx) {
						mx = off;
						idx = i;
					}
				}
			}
			if (idx > 0) this.firstPageDict = (PdfDictionary) fetchObject(idx);
		}

		loadPageTree();
	}


	/**
	 * Read cross reference entries.
	 * @param pos The byte offset from where to start cross reference reading.
	 * @param prevPos If this xref section is referenced from a Prev statement, this gives the trailer dictionary byte offset,
	 * else gives -1.
	 * @throws ParseException On parsing errors.
	 */
	private final void parseXref(int pos, int prevPos) throws ParseException {

		//move to beginning of 1st line
		int xrefPos;
		for (xrefPos = pos; xrefPos < this.pdfBytes.length && (this.pdfBytes[xrefPos]==0x0A || this.pdfBytes[xrefPos]==0x0D || this.pdfBytes[xrefPos]==0x20); xrefPos++) {}
		if (xrefPos != pos) LogFormatter.warning("Skipped offending whitespace in front of \"xref\" in the PDF document. The real xref start seems to be at "+xrefPos+".");

		byte[] xrefKeyword = new byte[]{'x','r','e','f'};
		boolean xrefFound = ArrayUtil.startsWithAt(this.pdfBytes, xrefPos, xrefKeyword);

		if (this.assumeStripped && (!xrefFound || xrefPos > pdfBytes.length)) {
			LogFormatter.info("Did not find xref section at assummed byte offset and the byte offset is longer than the complete document. Assume a document with stripped of signatures.");

			int startSig = ArrayUtil.indexOf(BYTE_RANGE_KEYWORD, this.pdfBytes);
			while (startSig > 0) {
				int inserted = 0;
				// step back to the "obj" key word of the signature dictionary
				int start;
				for (start = startSig; pdfBytes[start] != 'o' || pdfBytes[start+1] != 'b' || pdfBytes[start+2] != 'j'; start--) {}

				// step back to the start of the line
				for (; pdfBytes[start] != 0x0A && pdfBytes[start] != 0x0D; start--) {}

				try {
					PdfIndirectObject.parse(new ByteInput(pdfBytes, start, pdfBytes.length - start), this, false);
					LogFormatter.info("Found correct signature object at byte offset "+start);
				}
				catch (ParseException e) {
					if (e.getErrorOffset() != 23000) {
						throw e;
					}
					// The /Contents value of the signature dictionary is missing: read the byte range
					int rangeStart;
					for (rangeStart = startSig; pdfBytes[rangeStart] != '['; rangeStart++) {}

					ByteInput in = new ByteInput(pdfBytes, rangeStart, pdfBytes.length - rangeStart);
					PdfArray byteRange = (PdfArray) PdfValue.parse(new PdfLexer(in), in, new PdfDocument(), false, false, false, false);
					LogFormatter.info("Found signature object at byte offset "+start+" with missing /Contents value in signature dictionary and with byte range of "+byteRange);
					int[] br = byteRange.toIntArray();
					if (br.length < 3 || br[1] < 0 || br[1] > pdfBytes.length || br[2] - br[1] < 2)
						throw new ParseException("Invalid byte range "+byteRange+" in signature object at byte offset "+start, 0);
					// Insert zero signature contents into the gap of the byte range
					byte[] zeros = new byte[(br[2] - br[1] - 2) / 2];
					byte[] bytes = ("<" + HexUtil.toHex(zeros) + ">").getBytes(StandardCharsets.UTF_8);
					byte[] pdfBytesNew = new byte[pdfBytes.length + bytes.length];
					System.arraycopy(pdfBytes, 0, pdfBytesNew, 0, br[1]);
					System.arraycopy(bytes, 0, pdfBytesNew, br[1], bytes.length);
					System.arraycopy(pdfBytes, br[1], pdfBytesNew, br[1] + bytes.length, pdfBytes.length - br[1]);
					inserted = bytes.length;
					pdfBytes = pdfBytesNew;
				}

				// Get the next signature in the document content and handle that
				startSig = ArrayUtil.indexOfFrom(BYTE_RANGE_KEYWORD, pdfBytes, startSig + 1 + inserted);
			}
			xrefFound = ArrayUtil.startsWithAt(this.pdfBytes, xrefPos, xrefKeyword);
		}

		if (!xrefFound) {
			// "xref" not present at the current position: the current position should point to an xref stream dictionary
			LogFormatter.debug("PDF xref key word not found -> Reading xref stream dict at " + xrefPos);
			xrefStream = true;
			parseXrefStream(new ByteInput(this.pdfBytes, xrefPos, pdfBytes.length - xrefPos), xrefPos);
		}
		else {
			// "xref" found (uncompressed xref section as in earlier PDF version)
			if (xrefPos > this.pdfBytes.length) throw new ParseException("xref index > PDF's length", 0);

			// read trailer dictionary
			int trailerPos = ArrayUtil.indexOfFrom(TRAILER_KEYWORD, this.pdfBytes, xrefPos);
			if (trailerPos < 0) throw new ParseException("PDF key word 'trailer' not found", 0);

			LogFormatter.debug("Reading PDF trailer at byte offset " + trailerPos);

			ByteInput in = new ByteInput(this.pdfBytes, trailerPos + TRAILER_KEYWORD.length, this.pdfBytes.length - trailerPos - TRAILER_KEYWORD.length);
			PdfDictionary trailer = (PdfDictionary)PdfValue.parse(new PdfLexer(in), in, this, false, false, false, this.hasEncryptDict());

			// check for other xref tables
			PdfNumber prev = (PdfNumber) trailer.get("Prev");
			if (null != prev && prevPos != trailerPos && prev.intValue() > 0) {
				// read previous xref table(s)
				this.parseXref(prev.intValue(), trailerPos);
			}

			// add trailer information
			XrefSection xs = registerTrailer(trailer, pos);

			// size value in trailer dictionary is defined to be one greater than the highest object number used in this section
			PdfNumber size = (PdfNumber) trailer.get("Size");
			if (null == size) {
				LogFormatter.error("No entry /Size found in documents PDF trailer ("+trailer.toString()+"). Will take 0 as assumed trailer size.");
				size = PdfNumber.ZERO;
			}
			updateSize(size.intValue() + 1);

			int maxObjectNumber = parseXrefTable(this.pdfBytes, xrefPos, xs);
			if (size.intValue() < maxObjectNumber) {
				LogFormatter.warning("Size in trailer (" + size.intValue() + ") is smaller than number of objects found in xref section (" + maxObjectNumber + ").");
				updateSize(maxObjectNumber + 1);
			}

			// check also the xrefStm subsection
			if (trailer.get("XRefStm") != null) readXrefStm(trailer);
		}

		if (xrefEntries.isEmpty())
			throw new ParseException("Did not find any entries in cross-reference table", -1000);
	}


	/**
	 * Parse an xref table and add entries to this xref map (with object number as key).
	 * @param pdfBytes The byte array with PDF data.
	 * @param pos The xref position in pdfBytes.
	 * @param xs The updated information from the trailer will be added to this xref section.
	 * @return The maximum of the number of entries read and the object count of the last subsection header.
	 */
	private final int parseXrefTable(byte[] pdfBytes, int pos, XrefSection xs) {

		//1. find key word 'xref'
		byte[] xrefKeyword = new byte[]{'x','r','e','f'};
		byte lastValue = 0;
		int len = pdfBytes.length;
		int idx;
		for (idx = pos; idx < len; idx++) {
			boolean foundKW = ((pdfBytes[idx]==xrefKeyword[0]) & (pdfBytes[idx+1]==xrefKeyword[1]) & (pdfBytes[idx+2]==xrefKeyword[2]) & (pdfBytes[idx+3]==xrefKeyword[3]));
			if (foundKW) {
				idx += xrefKeyword.length;
				break;
			}
		}

		//2. step over all white space characters
		for (; idx < len; idx++) {
			byte b = pdfBytes[idx];
			if (b != '\n' & b != '\r' & b != ' ' & b != '\t') {
				break;
			}
		}

		// 3. loop all sub-sections
		int actObjNum = 0;
		int entryCount = 0;
		int objCount = 0;
		boolean firstEntry = true;

		// positions of white spaces in the current line
		int[] whiteSpaceIndex = new int[5];
		// positions following white spaces in the current line
		int[] indexAfterWhiteSpace = new int[5];

		while (idx < len) {
			int startLine = idx;
			int endLine = idx;
			int trailingSpaces = 0;

			//set endLine to the end of the current line
			for (; endLine < len; endLine++) {
				byte b = pdfBytes[endLine];
				if (b=='\n' | b=='\r') break;
			}

			//steps over white space characters at the beginning of current line
			for (; pdfBytes[startLine]==0x20; startLine++) {}
			//steps over white space characters in front of the end of current line
			for (; pdfBytes[endLine-1]==0x20; endLine--) {
				trailingSpaces++;
			}

			// Step out from xref section as current line starts with trailer word
			if (pdfBytes[startLine] == 't') {
				break;
			}

			int counter = 0;
			int lineLength = endLine - startLine;
			for (int i = 1; i < lineLength; i++) {
				byte b = pdfBytes[startLine + i];
				if (b == 0x20 && lastValue != 0x20) {
					whiteSpaceIndex[counter] = i;
					counter++;
				}
				else if (b != 0x20 && lastValue == 0x20) {
					indexAfterWhiteSpace[counter] = i;
				}
				lastValue = b;
			}
			whiteSpaceIndex[counter] = lineLength;
			if (++counter == 2) {
				// subsection header: first object number and object count
				actObjNum = PdfNumber.parse(pdfBytes, startLine, whiteSpaceIndex[0]);
				objCount = PdfNumber.parse(pdfBytes, startLine + whiteSpaceIndex[0] + 1, whiteSpaceIndex[1]-whiteSpaceIndex[0]-1);
			}
			else {
				int offset = PdfNumber.parse(pdfBytes, startLine, whiteSpaceIndex[0]);
				PdfNumber.parse(pdfBytes, startLine + indexAfterWhiteSpace[1], whiteSpaceIndex[1]-indexAfterWhiteSpace[1]);
				if (pdfBytes[endLine-1] == 'f') {
					//check special case - entry for zero-th object must be the first entry
					if (!firstEntry || actObjNum <= 0) {
						addXrefEntry(actObjNum, new XrefEntry(offset, true), xs);
						actObjNum++;
					}
				}
				else {
					addXrefEntry(actObjNum, new XrefEntry(offset), xs);
					actObjNum++;
				}
				entryCount++;
				firstEntry = false;
			}

			//step over all line break characters
			for (idx = endLine + trailingSpaces; idx < len; idx++) {
				byte b = pdfBytes[idx];
				if (b != '\n' & b != '\r') {
					break;
				}
			}
		}
		return Math.max(entryCount, objCount);
	}


	/**
	 * Parse xrefStm sub-section.
	 * @param trailer The trailer dictionary (to get the xrefStm offset).
	 */
	private final void readXrefStm(PdfDictionary trailer) {
		try {
			PdfNumber xrefStm = (PdfNumber) trailer.getResolved("XRefStm");
			if (xrefStm != null) {
				int pos = xrefStm.intValue();
				parseXrefStream(new ByteInput(pdfBytes, pos, pdfBytes.length-pos), -2);
			}
		}
		catch (Exception e) {
			LogFormatter.logExceptionWithMessage(e, "error reading XRefStm entry");
		}
	}


	/**
	 * Parse a compressed xref stream.
	 * <pre>
	 *   Type:   /Type /XRef
	 *   Index:  /Index [first-objnum obj-count ... ] (default: [0 Size])
	 *   W:      three integer values giving the width of each field of a record
	 *   TYPE field:
	 *    0 → a free object
	 *    1 → an uncompressed object followed by the byte offset of the obj (2nd field) and its generation number (3rd field)
	 *    2 → a compressed object followed by the object number of the object stream (2nd field) and the index of the object within the stream (3rd field)
	 * </pre>
	 * @param in The ByteInput.
	 * @param pos The xref position in pdfBytes.
	 * @throws ParseException On parsing errors.
	 */
	private final void parseXrefStream(ByteInput in, int pos) throws ParseException {

		PdfIndirectObject obj = PdfIndirectObject.parse(in, this, false);
		this.loadedObjects.add(obj.getObjectNumber());

		PdfValue v = obj.getValue();
		if (!(v instanceof PdfDictionary)) throw new ParseException("PDF cross reference stream is not a dictionary.",0);
		PdfDictionary xrefDict = (PdfDictionary) v;

		LogFormatter.debug("Found compressed xref-section-stream "+xrefDict.get("Type")+" "+xrefDict.getObjectNumber()+" 0 obj");

		PdfObject entry = xrefDict.get("Type");
		if (entry == null) throw new ParseException("Type in PDF cross reference stream dict is null.",0);
		String typeId = entry.toString();
		if (!typeId.equals("XRef")) throw new ParseException("Type in PDF cross reference stream is \"" + typeId + "\" instead of \"XRef\"",0);

		//1. build trailer dictionary: copy the trailer values into a new dictionary
		PdfDictionary trailerDict = new PdfDictionary(this);
		String[] trailer = new String[]{"ID","Root","Info","Size","Encrypt"};
		for (int i = 0; i < trailer.length; i++) {
			if (xrefDict.containsKey(trailer[i])) trailerDict.put(trailer[i], xrefDict.get(trailer[i]));
		}

		//2. check for other xref tables
		entry = xrefDict.get("Prev");
		if (entry != null) {
			if (!(entry instanceof PdfNumber)) throw new ParseException("Prev in PDF cross reference stream is not an integer.",0);
			trailerDict.put("Prev", entry);
			parseXref(((PdfNumber)entry).intValue(), -1);
		}

		XrefSection xs = registerTrailer(trailerDict, pos);

		// get size entry
		entry = xrefDict.get("Size");
		if (entry == null) throw new ParseException("Size in PDF cross reference stream is null.",0);
		if (!(entry instanceof PdfNumber)) throw new ParseException("Size in PDF cross reference stream is not an integer.",0);
		updateSize(((PdfNumber)entry).intValue());

		//3. get index array
		int[][] ix;
		entry = xrefDict.get("Index");
		if (entry == null) {
			// set default
			ix = new int[1][];
			ix[0] = new int[] {0, this.nextObjNum};
		}
		else {
			if (!(entry instanceof PdfArray)) throw new ParseException("Index in PDF cross reference stream is not an array.",0);
			int[] sa = ((PdfArray)entry).toIntArray();
			if ((sa.length % 2) != 0) throw new ParseException("Index in PDF cross reference stream has an odd length.",0);
			ix = new int[sa.length/2][];
			for (int i = 0; i < sa.length/2; i++) {
				ix[i] = new int[2];
				ix[i][0] = sa[2*i];
				ix[i][1] = sa[2*i+1];
			}
		}

		// 4. W array
		entry = xrefDict.get("W");
		if (entry == null) throw new ParseException("W in PDF cross reference stream is null.",0);
		if (!(entry instanceof PdfArray)) throw new ParseException("W in PDF cross reference stream is not an array.",0);
		PdfArray warray = (PdfArray)entry;

		if (warray.size() != 3) throw new ParseException("W in PDF cross reference stream has " + warray.size() + " entries instead of 3.",0);

		int[] w = warray.toIntArray();
		int w0 = w[0];
		int w1 = w[1];
		int w2 = w[2];
		long recordLength = (long) w0 + w1 + w2;
		if (w0 < 0 || w1 < 0 || w2 < 0 || recordLength == 0) throw new ParseException("W in PDF cross reference stream has invalid field widths " + warray + ".",0);

		//5. parse xref-stream
		byte[] xrefData = xrefDict.getStreamData();

		int xrefIdx = 0;
		int index = 0;
		int[] actRange = ix[index];
		int actIdx = actRange[0];
		int actLimit = 0;

		while (xrefIdx < xrefData.length) {
			if (actLimit >= actRange[1]) {
				index++;
				if (index >= ix.length) return;
				actRange = ix[index];
				actIdx = actRange[0];
				actLimit = 0;
			}

			if (xrefIdx + recordLength > xrefData.length) {
				LogFormatter.warning("Cross reference stream data ends within an entry at byte " + xrefIdx + ".");
				return;
			}

			//If W[0] is 0, the type defaults to 1
			int type = w0 > 0 ? ArrayUtil.readInt(xrefData, xrefIdx, w0) : 1;
			xrefIdx += w0;
			int field2 = w1 > 0 ? ArrayUtil.readInt(xrefData, xrefIdx, w1) : 0;
			xrefIdx += w1;
			int field3 = w2 > 0 ? ArrayUtil.readInt(xrefData, xrefIdx, w2) : 0;
			xrefIdx += w2;

			switch (type) {
			case 0 :
				// free object
				addXrefEntry(actIdx, new XrefEntry(0, true), xs);
				break;
			case 1 :
				// uncompressed object: field2 = byte offset
				addXrefEntry(actIdx, new XrefEntry(field2), xs);
				break;
			case 2 :
				// compressed object: field2 = object number of containing object stream, field3 = index of object in stream
				addXrefEntry(actIdx, new XrefEntry(field2, field3), xs);
				break;
			default:
				throw new ParseException("Cross reference stream contains unknown entry type "+ type, 0);
			}
			actIdx++;
			actLimit++;
		}
	}


	/**
	 * Add xref entry to both xref map of PDF and corresponding trailer subsection.
	 * @param objNo The object number.
	 * @param xe The xref entry.
	 * @param xs The xref section.
	 */
	private final void addXrefEntry(int objNo, XrefEntry xe, XrefSection xs) {
		xs.addEntry(objNo, xe);
		this.xrefEntries.put(objNo, xe);
	}


	/**
	 * Read an object from an object stream.
	 * @param objStream The stream containing compressed pdf objects.
	 * @param idx Index of the object within the object stream.
	 * @return The indirect object.
	 * @throws ParseException On parsing errors.
	 */
	private final PdfIndirectObject parseObjectStream(PdfDictionary objStream, int idx) throws ParseException {

		//1. get stream data
		byte[] data = objStream.getStreamData();

		//2. parse the object number / offset pairs; 'N' is the number of objects, 'First' the offset of the 1st object
		int N = ((PdfNumber)objStream.get("N")).intValue();
		int ofs = ((PdfNumber)objStream.get("First")).intValue();
		if (data == null || ofs < 0 || ofs > data.length) throw new ParseException("Offset of first object in object stream ("+ofs+") is outside of the stream data", 0);
		byte[] pairBytes = new byte[ofs];
		System.arraycopy(data, 0, pairBytes, 0, ofs);
		String[] nums = Platform.split(new String(pairBytes, StandardCharsets.UTF_8).trim(), new char[] {' ', '\n'});

		if (nums.length != N<<1) throw new ParseException("number of parsed objectnumbers (nums="+nums.length+") and offsets does not fit with value of N ("+N+")", N);

		// retrieve objectNumber and offset in the stream according to the given index
		if (idx < 0 || idx >= N) throw new ParseException("Index "+idx+" is outside of object stream with "+N+" objects", 0);
		int objNum = Integer.parseInt(nums[idx<<1]);
		int start = ofs + Integer.parseInt(nums[(idx<<1)+1]);
		if (start < ofs || start > data.length) throw new ParseException("Offset of object "+objNum+" is outside of the object stream data", 0);

		ByteInput in = new ByteInput(data, start, data.length - start);
		PdfValue val = PdfValue.parse(new PdfLexer(in), in, this, false, true, false, false);
		return new PdfIndirectObject(val, objNum, 0);
	}


	/**
	 * Update the next calculated object number when adding a new PDF object.
	 * @param no Tested object number for maximum.
	 */
	private final void updateSize(int no) {
		if (no > this.nextObjNum) this.nextObjNum = no;
	}


	/**
	 * Assign the next free object number to the given PDF value.
	 * @param obj The value; nothing happens if it is <code>null</code>.
	 */
	final void assignObjectNumber(PdfValue obj) {
		if (obj == null) return;
		obj.setObjectId(this.nextObjNum++, 0);
	}


	/**
	 * Return file ID 0 from this PDF's trailer dictionary.
	 * @return The file ID 0.
	 */
	public byte[] getFileId() {
		return this.docId0;
	}


	/**
	 * Add a PDF trailer with unknown xref offset to the PDF's trailer map.
	 * @param obj The trailer.
	 * @throws NullPointerException If the parameter is <code>null</code>.
	 */
	public final void addTrailer(PdfDictionary obj) {
		registerTrailer(obj, -1);
	}


	/**
	 * Adds a trailer to the trailer order and the xref table and stores the xref byte offset in the trailer.
	 * @param obj The trailer to be added.
	 * @param pos Start position of xref table pointed to this trailer.
	 * @return The xref section of the trailer.
	 * @throws NullPointerException If the parameter is <code>null</code>.
	 */
	private final XrefSection registerTrailer(PdfDictionary obj, int pos) {
		if (obj == null) throw new NullPointerException("Cannot add null as trailer.");
		this.trailerOrder.addFirst(pos);
		obj.put("Prop_XRefByteOffset", new PdfNumber(pos));
		return this.xrefTable.addTrailer(obj);
	}


	/**
	 * Finds the <code>startxref</code> key word and returns the integer value behind it.
	 * @param pdf the PDF bytes.
	 * @param forward If <code>true</code> the key word is searched forwards, else backwards (use last one).
	 * @return The byte offset of the xref section.
	 * @throws ParseException If the <code>startxref</code> key word was not found
	 *   or its value cannot be parsed to an integer.
	 */
	final int findStartXref(byte[] pdf, boolean forward) throws ParseException {
		String startxref = "startxref";
		int pos = findKeyword(pdf, forward);

		for (pos += startxref.length(); PdfWhitespace.isWhitespace(pdf[pos]); pos++) {}

		StringBuilder temp = new StringBuilder();
		while (pos < pdf.length && !PdfWhitespace.isWhitespace(pdf[pos])) {
			temp.append((char) pdf[pos++]);
		}

		try {
			return Integer.parseInt(temp.toString(), 10);
		} catch (NumberFormatException e) {
			throw new ParseException("startxref value " + temp + " is no integer", 0);
		}
	}


	/**
	 * Find the 'startxref' key word in PDF document.
	 * @param pdf The PDF bytes.
	 * @param forward If <code>true</code> the key word is searched forwards, else backwards (use last one).
	 * @return The position of start of key word.
	 * @throws ParseException If no startxref is found in the PDF document.
	 */
	private final int findKeyword(byte[] pdf, boolean forward) throws ParseException {
		int pos;
		if (forward) pos = ArrayUtil.indexOf(STARTXREF_KEYWORD, pdf);
		else pos = ArrayUtil.lastIndexOf(STARTXREF_KEYWORD, pdf);
		if (0 > pos) throw new ParseException("keyword 'startxref' not found in document", 0);
		return pos;
	}


	/**
	 * Load resources, fonts and pages from the page tree.
	 * @throws ParseException On parsing errors.
	 */
	private final void loadPageTree() throws ParseException {

		PdfDictionary pagesRoot = getPagesRoot();

		PdfObject entry = pagesRoot.getResolved("Resources");
		if (entry != null) {
			if (!(entry instanceof PdfDictionary)) throw new ParseException("Unknown object for Resources: "+entry.getClass().getName(), 0);
			this.resourcesDict = (PdfDictionary) entry;

			PdfObject fonts = resourcesDict.getResolved("Font");
			if (fonts != null) {
				if (!(fonts instanceof PdfDictionary)) throw new ParseException("Unknown object for Font in Resources: "+fonts.getClass().getName(), 0);
				PdfDictionary fontDictionary = (PdfDictionary) fonts;
				for (Iterator<String> iter = fontDictionary.keyIterator(); iter.hasNext();) {
					String fontName = iter.next();
					PdfObject font = fontDictionary.getResolved(fontName);
					if (null == font) throw new ParseException("Font "+fontName+" not found in PDF Font", 0);
					this.fontMap.put(fontName, (PdfDictionary) font);
				}
			}
		}

		collectPages((PdfArray)pagesRoot.getResolved("Kids"));
		if (this.pages.isEmpty()) throw new ParseException("No pages in PDF tree found.", 0);
	}


	private final void collectPages(PdfArray kidArray) throws ParseException {
		if (kidArray == null) return;

		for (PdfObject obj : kidArray) {
			if (obj instanceof PdfReference) {
				PdfDictionary page = null;
				try { page = (PdfDictionary) fetchObject(((PdfReference) obj).getObjectNumber()); }
				catch (Exception e) { LogFormatter.logException(e); }
				if (page == null) {
					this.pages.add(null);
					continue;
				}
				PdfObject type = page.getResolved("Type");
				if (type != null && type instanceof PdfName) {
					if (type.matches("Pages")) {
						collectPages((PdfArray) page.getResolved("Kids"));
					}
					else this.pages.add(obj);
				}
				else this.pages.add(obj);
			}
			else this.pages.add(obj);
		}
	}


	/**
	 * Returns the number of signatures inside the document.
	 * @return the number of signatures contained in the document or 0 if there is no signature.
	 */
	public int getSignatureCount() {
		if (this.signatureDicts == null) {
			try { findSignatureDicts(); }
			catch (ParseException e) { LogFormatter.logExceptionWithMessage(e, "error parsing all signature dictionaries"); }
		}
		return CollectionUtil.sizeOf(this.signatureDicts);
	}


	public int getRevisionCount() {
		return this.xrefTable.getRevisionCount();
	}


	/**
	 * Returns number of pages in this PDF document.
	 * @return the number of pages contained in the PDF file or -1 if no pages list exists.
	 */
	public int getPageCount() {
		if (pages == null) return -1;
		return pages.size();
	}


	/**
	 * Return the page index for the given PDF reference or -1 if none was found.
	 * @param ref The reference pointing to page.
	 * @return The page index (starting with 0) or -1 if no page matches or parameter was <code>null</code> or pages is <code>null</code>.
	 */
	protected int indexOfPage(PdfObject ref) {
		if (pages == null || ref == null) return -1;
		int id = ref.getObjectNumber();
		for (int i=0; i < pages.size(); i++) {
			if (pages.get(i).getObjectNumber() == id) return i;
		}
		return -1;
	}


	/**
	 * Code for getting single page object.
	 * @param index must start with 0.
	 * @return PDFPage
	 */
	public PdfPage getPage(int index) {
		return loadPage(index);
	}


	protected PdfPage loadPage(int index) {
		if (pages == null || index < 0 || index >= getPageCount()) return null;
		try {
			PdfObject parent = pages.get(index);
			if (parent instanceof PdfReference) {
				PdfReference ref = (PdfReference) parent;
				PdfDictionary page = (PdfDictionary)fetchObject(ref.getObjectNumber());
				// directly resolve all kids
				if (((PdfName)page.get("Type")).getName().equals("Pages")) {
					PdfArray kids = (PdfArray) page.get("Kids");
					this.pages.set(index, kids.get(0));
					for (int i=1; i < kids.size(); i++) this.pages.add(index+i, kids.get(i));
					PdfPage p = loadPage(index);
					this.pages.set(index, p);
				}
				else {
					PdfPage p = new PdfPage(this, ref.getObjectNumber(), ref.getGenerationNumber(), page);
					this.pages.set(index, p);
				}
			}
		} catch (ParseException e) {
			LogFormatter.logException(e);
			return null;
		}
		return (PdfPage)this.pages.get(index);
	}


	/**
	 * Code for getting resources object.
	 * @return PDFObject
	 */
	public PdfDictionary getResources() {
		return this.resourcesDict;
	}


	public PdfDictionary getFont(String name) {
		return this.fontMap.get(name);
	}


	/** Create an indirect object from PDF object and add the object to PDF objects list.
	 * @param obj The object; the PDF document decides which object number it gets.
	 * @return the reference to the added object.
	 */
	public final PdfReference addObject(PdfValue obj) {
		if (this.nextObjNum < 1) this.updateSize(1);
		PdfIndirectObject indObj = new PdfIndirectObject(obj, this.nextObjNum++, 0);
		this.objectCache.put(indObj.getObjectNumber(), indObj);
		return new PdfReference(indObj.getObjectNumber());
	}


	/**
	 * Getter for the cached root catalog of this PDF document (Root of PDF tree).
	 * @return Document Catalog.
	 * @throws ParseException If the document catalog could not been read.
	 */
	protected PdfDictionary getCatalog() throws ParseException {
		if (this.catalog == null) {
			//parse from trailer
			PdfDictionary tr = this.xrefTable.getTrailer();
			PdfReference ref = (PdfReference) tr.get("Root");
			if (null == ref) {
				for (PdfDictionary d : this.xrefTable.getTrailers()) {
					if (d.containsKey("Root")) {
						PdfObject pdfobj = d.get("Root");
						tr.put("Root", pdfobj);
						this.catalog = (PdfDictionary) fetchObject(pdfobj.getObjectNumber());
						break;
					}
				}
				if (this.catalog == null) throw new ParseException("No Root found in PDF trailer.", 0);
			}
			else {
				this.catalog = (PdfDictionary) fetchObject(ref.getObjectNumber());
				// Check object number
				if (this.catalog.getObjectNumber() != ref.getObjectNumber()) throw new ParseException("Error when XREF section was read. The object number of the root reference does not match the pages catalaog object number.", 0);
			}
		}
		return this.catalog;
	}


	/**
	 * Find the AcroForm dictionary.
	 * @return The AcroForm dictionary of the document catalog or <code>null</code> if none or no dictionary exists.
	 * @throws ParseException The document is defective.
	 */
	public PdfDictionary getAcroForm() throws ParseException {
		PdfObject acroForm = getCatalog().getResolved("AcroForm");
		if (acroForm == null) return null;
		if (!(acroForm instanceof PdfDictionary)) {
			LogFormatter.warning("Ignored the PDF's AcroForm since it is not a Dictionary.");
			return null;
		}
		return (PdfDictionary) acroForm;
	}


	/**
	 * Getter for the document pages root of this PDF document.
	 * @return Root (catalog of <code>Page</code>objects).
	 * @throws ParseException If no document pages root could be found or some other parsing error occurred.
	 */
	private final PdfDictionary getPagesRoot() throws ParseException {

		PdfReference ref = (PdfReference) getCatalog().get("Pages");
		if (null == ref) throw new ParseException("No Pages found in PDF document.", 0);

		return (PdfDictionary) fetchObject(ref.getObjectNumber());
	}


	/**
	 * Creates a Signature object for every signature dictionary object.
	 * @throws ParseException On parsing errors.
	 */
	protected void loadSignatures() throws ParseException {
		if (this.signatureDicts == null) findSignatureDicts();

		this.signatures = new ArrayList<>();
		for (PdfDictionary sigDict : this.signatureDicts) {

			int sigObjNum = sigDict.getObjectNumber();
			int no = this.signatures.size();
			PdfName subFilter = (PdfName) sigDict.get("SubFilter");
			PdfArray byteRange = (PdfArray) sigDict.get("ByteRange");
			if (null == byteRange) throw new ParseException("ByteRange of signature #"+no+" missing in signature dictionary with number "+sigObjNum, 0);
			if (byteRange.size()!=4) throw new ParseException("ByteRange of signature #"+no+" in signature dictionary with number "+sigObjNum+" has "+byteRange.size()+" entries instead of 4.", 0);
			LogFormatter.debug("Signature ByteRange is "+byteRange);

			// the signed contents of this PDF revision are bounded by ByteRange
			int rangeStart1 = ((PdfNumber)byteRange.get(0)).intValue();
			int len1 = ((PdfNumber)byteRange.get(1)).intValue();
			int rangeStart2 = ((PdfNumber)byteRange.get(2)).intValue();
			int len2 = ((PdfNumber)byteRange.get(3)).intValue();

			PdfBytes contentsS = (PdfBytes) sigDict.get("Contents");
			if (null == contentsS) throw new ParseException("Contents (signature) missing in signature dictionary with number "+sigObjNum, 0);
			byte[] csb = contentsS.getBytes();

			// get Cert
			PdfObject certS = sigDict.get("Cert");
			byte[] certBytes = null;
			if (certS != null) {
				if (certS instanceof PdfArray) certS = ((PdfArray)certS).get(0);
				if (certS instanceof PdfBytes) {
					certBytes = ((PdfBytes)certS).getBytes();
				} else if (certS instanceof PdfTextString) {
					certBytes = ((PdfTextString)certS).getBytes();
				}
			}

			// check signature bounding
			if (rangeStart1 < 0 || len1 < 0 || rangeStart2 < 0 || len2 < 0
					|| (long) rangeStart1 + len1 > this.pdfBytes.length
					|| (long) rangeStart2 + len2 > this.pdfBytes.length)
				throw new ParseException("ByteRange of signature #"+no+" in signature dictionary with number "+sigObjNum+" points outside of the document. The signature is invalid.", 0);
			int sigLen = rangeStart2+len2 - 1;

			// Check that the byte range ends at the end of the PDF file
			int eofpos = sigLen;
			while (eofpos > 0 && (pdfBytes[eofpos] == 0x0A || pdfBytes[eofpos] == 0x0D)) eofpos--;
			byte[] eof = new byte[5];
			if (eofpos >= eof.length - 1) System.arraycopy(pdfBytes, eofpos - eof.length + 1, eof, 0, eof.length);
			if (!"%%EOF".equals(new String(eof, StandardCharsets.UTF_8))) LogFormatter.error("Signature #"+no+" in signature dictionary with number "+sigObjNum+" does not refer to the complete PDF.");

			// prepare CMS
			CmsSignedData sed;
			Date date = null;
			if (subFilter.getName().equals("adbe.x509.rsa_sha1")) {
				try {
					byte[] signedBytes = new byte[len1 + len2];
					System.arraycopy(pdfBytes, rangeStart1, signedBytes, 0, len1);
					System.arraycopy(pdfBytes, rangeStart2, signedBytes, len1, len2);
					sed = new CmsSignedData(signedBytes, null);
				} catch (Exception e) {
					LogFormatter.logException(e);
					throw new ParseException("Signature #"+no+" in signature dictionary with number "+sigObjNum+" cannot be parsed: "+e, 0);
				}
			}
			else if (subFilter.getName().equals("ETSI.RFC3161")) {
				TimeStampToken tst;
				try {
					tst = new TimeStampToken(new ByteArrayInputStream(csb));
					sed = new CmsSignedData(csb);
				} catch (Exception e) {
					LogFormatter.logException(e);
					throw new ParseException("Document time-stamp #"+no+" in signature dictionary with number "+sigObjNum+" cannot be parsed: "+e, 0);
				}
				date = tst.getGenTime();
			}
			else {
				try {
					sed = new CmsSignedData(csb);
				} catch (Exception e) {
					LogFormatter.logException(e);
					throw new ParseException("Signature #"+no+" in signature dictionary with number "+sigObjNum+" cannot be parsed: "+e, 0);
				}
				int noOfSignerInfos = sed.getSignerInfoCount();
				if (noOfSignerInfos > 1) LogFormatter.warning("Signature #"+no+" in signature dictionary with number "+sigObjNum+" has "+noOfSignerInfos+" SignerInfos.");
				else if (noOfSignerInfos == 0) throw new ParseException("Signature #"+no+" in signature dictionary with number "+sigObjNum+" does not contain any SignerInfo", 0);
			}

			if (null == date) {
				// Map M -> signing time
				PdfObject M = sigDict.get("M");

				if (null != M) {
					String signingTime;
					if (M instanceof PdfBytes) {
						PdfBytes textS = (PdfBytes)M;
						signingTime = new String(textS.getBytes(), StandardCharsets.UTF_8);
					} else {
						signingTime = ((PdfTextString)M).getText();
					}
					date = DateUtil.parsePdfDate(signingTime);
					if (date == null) {
						try {
							date = sed.getSigningTime(0);
						} catch (Exception e) {
							LogFormatter.logExceptionWithMessage(e, "Could not get signing time from signature: " + e.getMessage());
						}
					}
				} else {
					LogFormatter.warning("Did not find a signing time entry M in signature dictionary. Using the signing time from CMS signature. However, ETSI 319142-1 v1.1.0 states SPO: \"signing-time attribute in CMS\" \"shall not be present\".");
					date = sed.getSigningTime(0);
				}
			}

			int signatureIndex = this.xrefTable.getRevisionIndex(sigObjNum);
			boolean topMostPdfSigAnnotationInRevision = signatureIndex == this.xrefTable.getRevisionCount() - 1;
			Signature pdfSig = new Signature(this.pdfBytes, rangeStart1, len1, rangeStart2, len2,
					sed, csb, certBytes, this.certificates, this.ocspResponses, this.crls,
					sigObjNum, date, subFilter.getName(), sigDict, signatureIndex, topMostPdfSigAnnotationInRevision);

			this.signatures.add(pdfSig);
		}
		if (this.signatures.isEmpty()) throw new ParseException("No signature found in this PDF document.", 0);

		Collections.sort(signatures, new SignatureOrder());
	}


	/**
	 * Returns a <code>Signature</code> object for each signature found in the document.
	 * @return Signature array.
	 * @throws ParseException Parsing error.
	 */
	public final Signature[] getSignatures() throws ParseException {
		if (this.signatures == null) loadSignatures();
		return this.signatures.toArray(new Signature[0]);
	}

	/**
	 * Load all signature dictionaries from PDF document into internal collection.
	 * Also collect all annotation dictionaries for signature annotations.
	 * @throws ParseException Parsing error in PDF document.
	 */
	private final void findSignatureDicts() throws ParseException {
		if (this.signatureDicts == null) {
			this.signatureDicts = new ArrayList<>();
			this.sigAnnotDicts = new ArrayList<>();
			ArrayList<String> assigned = new ArrayList<>();

			collectDss(getCatalog(), new HashSet<Integer>());

			boolean all = false;
			// first collect signature dictionaries of signature fields
			for (PdfDictionary sf : collectSignatureDicts(assigned, all)) this.signatureDicts.add(sf);

			// Also search signature annotation dictionaries
			int np = getPageCount();
			for (int currentPageIndex = 0; currentPageIndex < np; currentPageIndex++) {
				PdfPage page = getPage(currentPageIndex);
				if (page.hasAnnotations()) {
					Iterator<?> iter = page.annotations();
					while (iter.hasNext()) {
						PdfDictionary annot = (PdfDictionary) iter.next();
						PdfObject rect = annot.getResolved("Rect");
						PdfDictionary sigDict = asSignatureDict(annot, all);
						if (sigDict != null) {
							int idx = assigned.indexOf(sigDict.objNum + " " + sigDict.genNum);
							if (idx < 0) {
								sigDict.put("Prop_Rect", rect);
								sigDict.put("Prop_NumberOfPage", new PdfNumber(currentPageIndex));
								this.signatureDicts.add(sigDict);
								continue;
							}
							this.signatureDicts.get(idx).put("Prop_NumberOfPage", new PdfNumber(currentPageIndex));
							continue;
						}
						if (annot.containsKey("NM")) {
							PdfObject nm = annot.get("NM");
							if (nm instanceof PdfString && ((PdfString)nm).startsWith("sigannotation_")) this.sigAnnotDicts.add(annot);
						}
					}
				}
			}
		}
	}


	/** Read the document security store dictionary.
	 * All collected object numbers are added to the given set.
	 * @param catalog The PDF document catalog.
	 * @param collected All collected object numbers are added to this collection.
	 * @throws ParseException Indicates parsing error in the document.
	 */
	private final void collectDss(PdfDictionary catalog, HashSet<Integer> collected) throws ParseException {

		// The /Certs, /OCSPs and /CRLs arrays are optional. The /VRI dictionary and each of its entry is also optional
		PdfObject dss = catalog.getResolved("DSS");
		if (null != dss) {
			if (!(dss instanceof PdfDictionary)) {
				LogFormatter.warning("Ignored the PDF's Document Security Store since it is not a Dictionary.");
			}
			else {
				PdfDictionary dssDict = (PdfDictionary) dss;
				collected.add(dssDict.getObjectNumber());
				LinkedList<X509Cert> certs = new LinkedList<>();
				LinkedList<OcspResponse> ocspresps = new LinkedList<>();
				LinkedList<CrlResp> crlList = new LinkedList<>();
				PdfArray array;

				// collect VRI dictionaries
				PdfObject vri = dssDict.getResolved("VRI");
				if (null != vri) {
					if (!(vri instanceof PdfDictionary)) {
						LogFormatter.warning("Ignored the PDF's Validation Related Information (VRI) in the Document Security Store (DSS) since it is not a Dictionary.");
					}
					else {
					PdfDictionary vriDict = (PdfDictionary) vri;
					collected.add(vriDict.getObjectNumber());

					LogFormatter.debug("Ignored the PDF's Validation Related Information (VRI) in the Document Security Store (DSS) since the VRI is superfluous");

					for (String key : vriDict.keys()) {
						PdfObject oVRIEntry = vriDict.get(key);
						if (!(oVRIEntry instanceof PdfReference)) {
							LogFormatter.warning("Ignored an entry in the PDF's Validation Related Information (VRI) in the Document Security Store (DSS) since it is not a reference to a dictionary.");
							continue;
						}
						PdfObject vriValue = ((PdfReference)oVRIEntry).resolve(this);
						if (!(vriValue instanceof PdfDictionary)) {
							LogFormatter.warning("Ignored an entry in the PDF's Validation Related Information (VRI) in the Document Security Store (DSS) since it is not a dictionary.");
							continue;
						}
						PdfDictionary vriEntry = (PdfDictionary) vriValue;
						collected.add(vriEntry.getObjectNumber());

						collectVriEntries(vriEntry, "Cert", collected);
						collectVriEntries(vriEntry, "CRL", collected);
						collectVriEntries(vriEntry, "OCSP", collected);
					}
					}
				}

				// collect certificates
				PdfObject oCertArray = dssDict.getResolved("Certs");
				if (null != oCertArray) {
					if (!(oCertArray instanceof PdfArray)) {
						LogFormatter.warning("Ignored the PDF's Certs in the Document Security Store (DSS) since it is not an Array.");
					} else {
						array = (PdfArray)oCertArray;
						collected.add(array.getObjectNumber());
						int sz = array.size();
						for (int i = 0; i < sz; i++) {
							PdfObject oCertReference = array.get(i);
							if (!(oCertReference instanceof PdfReference)) {
								LogFormatter.warning("Ignored an entry in the PDF's Certs in the Document Security Store (DSS) since it is not a reference to a stream.");
								continue;
							}
							PdfObject oCert = ((PdfReference)oCertReference).resolve(this);
							if (!(oCert instanceof PdfDictionary)) {
								LogFormatter.warning("Ignored an entry referenced by the PDF's Certs in the Document Security Store (DSS) since it is not a stream.");
								continue;
							}
							PdfDictionary certStream = (PdfDictionary)oCert;
							collected.add(certStream.getObjectNumber());
							byte[] certData = certStream.getStreamData();
							if (null == certData) {
								LogFormatter.warning("Ignored an entry referenced by the PDF's Certs in the Document Security Store (DSS) since its stream content is null.");
								continue;
							}
							try { certs.add(new X509Cert(certData)); }
							catch (IOException e) {
								LogFormatter.warning("Ignored an entry referenced by the PDF's Certs in the Document Security Store (DSS) since its stream content is not a DER encoded certificate: " + e.getMessage());
								LogFormatter.logException(e);
							}
						}
					}
				}

				// collect OCSP
				PdfObject oOcspReferenceArray = dssDict.getResolved("OCSPs");
				if (null != oOcspReferenceArray) {
					if (!(oOcspReferenceArray instanceof PdfArray)) {
						LogFormatter.warning("Ignored the PDF's OCSPs in the Document Security Store (DSS) since it is not an Array.");
					} else {
						array = (PdfArray)oOcspReferenceArray;
						collected.add(array.getObjectNumber());
						int sz = array.size();
						for (int i = 0; i < sz; i++) {
							PdfObject oOcspReference = array.get(i);
							if (!(oOcspReference instanceof PdfReference)) {
								LogFormatter.warning("Ignored an entry in the PDF's OCSPs in the Document Security Store (DSS) since it is not a reference to a stream.");
								continue;
							}
							PdfObject oOcsp = ((PdfReference)oOcspReference).resolve(this);
							if (!(oOcsp instanceof PdfDictionary)) {
								LogFormatter.warning("Ignored an entry referenced by the PDF's OCSPs in the Document Security Store (DSS) since it is not a stream.");
								continue;
							}
							PdfDictionary ocspStream = (PdfDictionary) oOcsp;
							collected.add(ocspStream.getObjectNumber());
							byte[] ocspData = ocspStream.getStreamData();
							if (null == ocspData) {
								LogFormatter.warning("Ignored an entry referenced by the PDF's OCSPs in the Document Security Store (DSS) since its stream content is null.");
								continue;
							}
							try { ocspresps.add(new OcspResponse(ocspData)); }
							catch (Exception e) {
								LogFormatter.warning("Ignored an entry referenced by the PDF's OCSPs in the Document Security Store (DSS) since its stream content is not a DER encoded OCSP response: " + e.getMessage());
								LogFormatter.logException(e);
							}
						}
					}
				}

				// collect CRL, we ignore all errors
				PdfObject oCrlReferenceArray = dssDict.getResolved("CRLs");
				if (null != oCrlReferenceArray) {
					if (!(oCrlReferenceArray instanceof PdfArray)) {
						LogFormatter.warning("Ignored the PDF's CRLs in the Document Security Store (DSS) since it is not an Array.");
					} else {
						array = (PdfArray)oCrlReferenceArray;
						collected.add(array.getObjectNumber());
						int sz = array.size();
						for (int i = 0; i < sz; i++) {
							PdfObject oCrlReference = array.get(i);
							if (!(oCrlReference instanceof PdfReference)) {
								LogFormatter.warning("Ignored an entry in the PDF's CRLs in the Document Security Store (DSS) since it is not a reference to a stream.");
								continue;
							}
							PdfObject oCrl = ((PdfReference)oCrlReference).resolve(this);
							if (!(oCrl instanceof PdfDictionary)) {
								LogFormatter.warning("Ignored an entry referenced by the PDF's CRLs in the Document Security Store (DSS) since it is not a stream.");
								continue;
							}
							PdfDictionary crlStream = (PdfDictionary) oCrl;
							collected.add(crlStream.getObjectNumber());
							byte[] crlData = crlStream.getStreamData();
							if (null == crlData) {
								LogFormatter.warning("Ignored an entry referenced by the PDF's CRLs in the Document Security Store (DSS) since its stream content is null.");
								continue;
							}
							try {
								Asn1Object crl = CrlDecoder.decode(crlData);
								crlList.add(new CrlResp((SignedCrl) crl));
							} catch (Exception e) {
								LogFormatter.warning("Ignored an entry referenced by the PDF's CRLs in the Document Security Store (DSS) since its stream content is not a DER encoded CRL: " + e.getMessage());
								LogFormatter.logException(e);
							}
						}
					}
				}

				// Set members
				this.certificates = certs.toArray(new X509Cert[0]);
				this.ocspResponses = ocspresps.toArray(new OcspResponse[0]);
				this.crls = crlList.toArray(new CrlResp[0]);
			}
		}
	}


	protected OcspResponse[] getOcspResponses() {
		return this.ocspResponses;
	}


	private final void collectVriEntries(PdfDictionary vriEntry, String reference, HashSet<Integer> collected) throws ParseException {
		PdfObject entry = vriEntry.getResolved(reference);
		if (null != entry) {
			if (!(entry instanceof PdfArray)) {
				LogFormatter.warning("Ignored the OCSP entry in the PDF's VRI since it is not a Dictionary.");
			} else {
				PdfArray array = (PdfArray)entry;
				collected.add(array.getObjectNumber());
				int sz = array.size();
				for (int i = 0; i < sz; i++) {
					PdfObject oEntryReference = array.get(i);
					if (!(oEntryReference instanceof PdfReference)) {
						LogFormatter.warning("Ignored an entry in the PDF's OCSPs in the VRI since it is not a reference to a stream.");
						continue;
					}
					PdfObject oEntry = ((PdfReference)oEntryReference).resolve(this);
					if (!(oEntry instanceof PdfDictionary)) {
						LogFormatter.warning("Ignored an entry referenced by the PDF's OCSPs in the VRI since it is not a stream.");
						continue;
					}
					collected.add(((PdfDictionary)oEntry).getObjectNumber());
				}
			}
		}
	}


	/** Test if PDF object is a signature field and return its signature dictionary.
	 * @param obj The PDF object to be checked.
	 * @param isSignature If true, the given signature field itself is returned.
	 * @return The signature dictionary belonging to the signature field. In case there is no value entry, the given obj is returned if it has a SubFilter.
	 * @throws ParseException Parsing errors.
	 */
	private final PdfDictionary asSignatureDict(PdfDictionary obj, boolean isSignature) throws ParseException {
		if (Signature.isSignatureField(obj)) {
			if (isSignature) return obj;

			PdfDictionary sigDict = obj.getAs("V", PdfDictionary.class);
			if (null == sigDict) {
				if (obj.get("SubFilter") == null) return null;
				// For a stripped document
				sigDict = obj;
			}
			sigDict.put("Prop_Formfield", obj);
			sigDict.put("Prop_Page", obj.get("P"));

			PdfName subFilter = (PdfName)sigDict.get("SubFilter");
			if (null != subFilter) {
				String subFilterName = subFilter.getName();
				if (   subFilterName.equals("adbe.pkcs7.detached")
						|| subFilterName.equals("ETSI.CAdES.detached")
						|| subFilterName.equals("ETSI.RFC3161")
						|| subFilterName.equals("adbe.pkcs7.sha1")
						|| subFilterName.equals("adbe.x509.rsa_sha1")
						) {
					PdfName filter = (PdfName)sigDict.get("Filter");
					String filterName = null == filter ? "<null>" : filter.getName();
					LogFormatter.debug("PDF object "+sigDict.getObjectNumber()+" is a signature dictionary using filter "+subFilterName+" and filter "+filterName);
					return sigDict;
				}
				LogFormatter.warning("PDF object "+sigDict.getObjectNumber()+" could be a signature dictionary but uses an unknown filter "+subFilterName);
			}
		}
		return null;
	}


	/**
	 * Collect form fields from acroform entry.
	 * @return Form fields within a list containing <code>FormField</code> objects.
	 * @throws ParseException Parsing errors.
	 */
	public final List<FormField> getFormFields() throws ParseException {
		if (this.formFields != null) return this.formFields;

		List<PdfDictionary> fields = collectFormFields();

		this.formFields = new ArrayList<>();
		for (PdfDictionary dict : fields) {
			this.formFields.add(FormField.fromDictionary(dict));
		}

		return this.formFields;
	}


	/**
	 * Collect all terminal form field dictionaries of the AcroForm.
	 * @return The collection.
	 * @throws ParseException Parsing errors.
	 */
	protected List<PdfDictionary> collectFormFields() throws ParseException {
		if (this.formFieldDicts != null) return this.formFieldDicts;
		this.formFieldDicts = new ArrayList<>();

		PdfDictionary acroFormRoot = getAcroForm();
		if (null != acroFormRoot) {
			PdfObject entry = acroFormRoot.getResolved("Fields");
			if (entry instanceof PdfArray) {
				PdfArray fields = (PdfArray)entry;

				ArrayList<PdfDictionary> toProcess = new ArrayList<>();

				// Dereference top level fields
				for (PdfObject field : fields) {
					if (field instanceof PdfReference) {
						toProcess.add((PdfDictionary) ((PdfReference)field).resolve(this));
						continue;
					}
					if (field instanceof PdfDictionary) {
						toProcess.add((PdfDictionary) field);
						continue;
					}
					LogFormatter.warning("Unknown type of object in fields array: "+field.getClass().getName());
				}

				// Main loop to go through field tree and collect fields & signatures
				int index = 0;
				while (index < toProcess.size()) {
					PdfDictionary dict = toProcess.get(index++);
					if (dict.containsKey("Kids")) {
						PdfArray kids = (PdfArray)dict.getResolved("Kids");
						int sz = kids.size();
						for (int i = 0; i < sz; i++) {
							PdfObject kid = kids.get(i);
							if (kid instanceof PdfReference) {
								toProcess.add((PdfDictionary) ((PdfReference)kid).resolve(this));
							}
						}
						continue;
					}
					dict.put("Prop_Rect", dict.getResolved("Rect"));
					if (!dict.containsKey("Prop_NumberOfPage")) {
						int page = dict.getPageIndex();
						// Scan pages for annotation
						if (page < 0) {
							int numPages = getPageCount();
							for (int pageIdx = 0; pageIdx < numPages && page < 0; pageIdx++) {
								PdfPage pdfPage = getPage(pageIdx);
								if (pdfPage.hasAnnotations()) {
									Iterator<?> pageIter = pdfPage.annotations();
									while (pageIter.hasNext()) {
										PdfDictionary entryDict = (PdfDictionary) pageIter.next();
										if (dict.getObjectNumber() == entryDict.getObjectNumber()) {
											page = pageIdx;
											break;
										}
									}
								}
							}
						}
						dict.put("Prop_NumberOfPage", new PdfNumber(page));
					}
					this.formFieldDicts.add(dict);
				}
			}
		}
		return this.formFieldDicts;
	}


	/**
	 * Collects the signature dictionaries of all form fields.
	 * @param assigned List receiving "object number generation number" of each found signature dictionary; may be <code>null</code>.
	 * @param all True if the signature fields themselves shall be returned.
	 * @return The signature dictionaries.
	 * @throws ParseException Parsing errors.
	 */
	private final List<PdfDictionary> collectSignatureDicts(ArrayList<String> assigned, boolean all) throws ParseException {
		List<PdfDictionary> fieldDicts = this.collectFormFields();
		List<PdfDictionary> signatureList = new ArrayList<>();

		for (PdfDictionary fldDict : fieldDicts) {
			PdfDictionary sigDict = asSignatureDict(fldDict, all);
			if (null != sigDict) {
				if (assigned != null) assigned.add(sigDict.objNum + " " + sigDict.genNum);
				signatureList.add(sigDict);
			}
		}
		return signatureList;
	}


	/**
	 * Create the font objects for the signature appearance.
	 * @param charSet Font resource name.
	 * @param topAligned If true, the embedded Times New Roman font is not used.
	 * @param checks Passed on when setting the font file stream.
	 * @return a list of objects which contains everything needed to define the font.
	 * @throws ParseException On parsing errors.
	 */
	private final List<PdfIndirectObject> createFontObjects(String charSet, boolean topAligned, boolean checks) throws ParseException {
		byte[] fontFile = FontResources.getFontFile("TimesNewRoman");
		if (fontFile != null && !topAligned) {
			List<PdfIndirectObject> fdlist = new ArrayList<>();

			PdfDictionary font = new PdfDictionary(this);
			fdlist.add(new PdfIndirectObject(font, this.nextObjNum++, 0));

			font.put("Type", new PdfName("/Font"));
			font.put("Subtype", new PdfName("/Type1"));
			font.put("Encoding", new PdfName("/WinAnsiEncoding"));
			font.put("BaseFont", new PdfName("/NDVDEA+TimesNewRomanPSMT"));
			font.put("FirstChar", new PdfNumber(32));
			font.put("LastChar", new PdfNumber(252));
			font.put("Widths", new PdfArray(FontResources.TIMES_NEW_ROMAN_WIDTHS));

			PdfDictionary fontDesc = new PdfDictionary(this);
			PdfIndirectObject fdc = new PdfIndirectObject(fontDesc, this.nextObjNum++, 0);
			fdlist.add(fdc);

			font.put("FontDescriptor", new PdfReference(fdc));

			fontDesc.put("Type", new PdfName("/FontDescriptor"));
			fontDesc.put("FontName", new PdfName("/NDVDEA+TimesNewRomanPSMT"));
			fontDesc.put("Flags", PdfNumber.FOUR);
			fontDesc.put("Ascent", new PdfNumber(834));
			fontDesc.put("CapHeight", new PdfNumber(834));
			fontDesc.put("Descent", new PdfNumber(-218));
			fontDesc.put("ItalicAngle", PdfNumber.ZERO);
			fontDesc.put("StemV", new PdfNumber(139));
			fontDesc.put("FontBBox", new PdfArray(new int[]{-70, -218, 932, 834}));
			fontDesc.put("MissingWidth", new PdfNumber(250));
			fontDesc.put("CharSet",
					new PdfTextString("/A/Adieresis/B/C/D/E/Euro/F/G/H/I/J/K/L/M/N/O/Odieresis/P/Q/R/S/T/U/Udieresis/V/W/X/Y/Z/a/aacute/acircumflex/adieresis/agrave/ampersand/asciicircum/asciitilde/asterisk/at/b/backslash/braceleft/braceright/bracketleft/bracketright/c/colon/comma/d/degree/dollar/e/eacute/ecircumflex/egrave/eight/equal/exclam/f/five/four/g/germandbls/greater/h/hyphen/i/j/k/l/less/m/n/nine/numbersign/o/oacute/odieresis/ograve/one/p/parenleft/parenright/percent/period/plus/q/question/quotedblleft/quotesingle/r/s/section/semicolon/seven/six/slash/space/t/three/two/u/ucircumflex/udieresis/underscore/v/w/x/y/z/zero"));

			PdfDictionary fontFileStream = new PdfDictionary(this);
			PdfIndirectObject fileObj = new PdfIndirectObject(fontFileStream, this.nextObjNum++, 0);
			fdlist.add(fileObj);

			fontDesc.put("FontFile3", new PdfReference(fileObj));
			fontFileStream.put("Filter", new PdfName("/FlateDecode"));
			fontFileStream.put("Subtype", new PdfName("/Type1C"));
			fontFileStream.put("Length", new PdfNumber(fontFile.length));

			fontFileStream.setStreamWithChecks(fontFile, false, checks);
			return fdlist;
		}
		return loadFontFactory(charSet);
	}

	private final List<PdfIndirectObject> createScriptFontObjects(String charSet, boolean topAligned, boolean checks) throws ParseException {
		byte[] fontFile = FontResources.getFontFile("SignPainter-HouseScript");
		if (fontFile == null) {
			return createFontObjects(charSet, topAligned, checks);
		}

		List<PdfIndirectObject> fdlist = new ArrayList<>();

		PdfDictionary font = new PdfDictionary(this);
		fdlist.add(new PdfIndirectObject(font, this.nextObjNum++, 0));

		font.put("Type", new PdfName("/Font"));
		font.put("Subtype", new PdfName("/Type1"));
		font.put("BaseFont", new PdfName("/BAAAAA+SignPainter-HouseScript"));
		font.put("FirstChar", PdfNumber.ZERO);
		font.put("LastChar", new PdfNumber(102));
		font.put("Widths", new PdfArray(FontResources.HOUSE_SCRIPT_WIDTHS));

		PdfDictionary fontDesc = new PdfDictionary(this);
		PdfIndirectObject fdc = new PdfIndirectObject(fontDesc, this.nextObjNum++, 0);
		fdlist.add(fdc);

		font.put("FontDescriptor", new PdfReference(fdc));

		fontDesc.put("Type", new PdfName("/FontDescriptor"));
		fontDesc.put("FontName", new PdfName("/BAAAAA+SignPainter-HouseScript"));
		fontDesc.put("Flags", new PdfNumber(68));
		fontDesc.put("Ascent", new PdfNumber(911));
		fontDesc.put("Descent", new PdfNumber(-489));
		fontDesc.put("CapHeight", new PdfNumber(911));
		fontDesc.put("ItalicAngle", new PdfNumber(-30));
		fontDesc.put("StemV", new PdfNumber(80));
		fontDesc.put("FontBBox", new PdfArray(new int[]{-307, -489, 1082, 912}));

		PdfDictionary toUnicode = new PdfDictionary(this);
		PdfIndirectObject toUnicodeObj = new PdfIndirectObject(toUnicode, this.nextObjNum++, 0);
		fdlist.add(toUnicodeObj);
		font.put("ToUnicode", new PdfReference(toUnicodeObj));
		toUnicode.setStreamWithChecks(FontResources.getToUnicode("SignPainter-HouseScript"), true, checks);

		PdfDictionary fontFileStream = new PdfDictionary(this);
		PdfIndirectObject fileObj = new PdfIndirectObject(fontFileStream, this.nextObjNum++, 0);
		fdlist.add(fileObj);
		fontDesc.put("FontFile", new PdfReference(fileObj));

		fontFileStream.put("Length1", new PdfNumber(2214));
		fontFileStream.put("Length2", new PdfNumber(21677));
		fontFileStream.put("Length3", new PdfNumber(532));
		fontFileStream.setStreamWithChecks(fontFile, true, checks);
		return fdlist;
	}


	/**
	 * Create the font object defined by the FontFactory.
	 * @param charSet The font resource name.
	 * @return A list containing the font object.
	 * @throws ParseException On parsing errors.
	 */
	private final List<PdfIndirectObject> loadFontFactory(String charSet) throws ParseException {
		PdfDictionary font = FontFactory.createFont(charSet, this);
		PdfIndirectObject fdc = new PdfIndirectObject(font, this.nextObjNum++, 0);
		ArrayList<PdfIndirectObject> fdlist = new ArrayList<>();
		fdlist.add(fdc);
		return fdlist;
	}

	protected final AnnotationPlacement computeAnnotPosition(PDFAnnotationDataItem pdfAppearance) throws ParseException {

		PdfDictionary catalog = getCatalog();

		String formFieldName = pdfAppearance.getPdfSigPositionInFormField();
		String outlineName = pdfAppearance.getPdfSigPositionInOutlineName();

		// Outline name can be provided to set the position of the signature
		if (Platform.isNotEmpty(outlineName)) {
			if (catalog.containsKey("Outlines")) {
				LogFormatter.info("Using PDF outline '" + outlineName + "' to get coordinates for signature annotation.");
				PdfDictionary outlines = (PdfDictionary) catalog.getResolved("Outlines");
				if (outlines != null) {
					PdfDictionary outline = (PdfDictionary) outlines.getResolved("First");
					boolean outlineFound = false;
					while (!outlineFound && outline != null) {
						PdfTextString outlinetitle = (PdfTextString) outline.getResolved("Title");
						if (outlinetitle != null && outlinetitle.matches(outlineName)) {
							outlineFound = true;
							break;
						}
						outline = (PdfDictionary) outline.getResolved("Next");
					}
					if (outlineFound) {
						PdfObject dest = outline.getResolved("Dest");
						if (dest instanceof PdfArray) {
							PdfArray destDict = (PdfArray) dest;

							float llx = Float.parseFloat(destDict.get(2).toString());
							float lly = Float.parseFloat(destDict.get(3).toString());
							int page = indexOfPage(destDict.get(0));

							int padding = pdfAppearance.getPdfSigPadding();
							int left = pdfAppearance.getPaddingLeft() + padding;
							int top = pdfAppearance.getPaddingTop() + padding;
							int right = pdfAppearance.getPaddingRight() + padding;
							int bottom = pdfAppearance.getPaddingBottom() + padding;

							int sigWidth = pdfAppearance.getPdfSigWidth();
							if (sigWidth < 1) sigWidth = 220;
							int width = sigWidth + (left + right);

							int sigHeight = pdfAppearance.getPdfSigHeight();
							if (sigHeight < 1) sigHeight = 70;
							int height = sigHeight + (top + bottom);

							LogFormatter.info("Found PDF outline '" + outlineName + "' with coordinates (" + llx + "x" + lly + ").");
							return new AnnotationPlacement(getPage(page), llx, lly, llx + width, lly - height, page);
						}
					}
				}
			}
			else
				LogFormatter.error("Outline '" + outlineName + "' defined but document does not contain an Outlines entry in document catalog.");
		}

		if (Platform.isNotEmpty(formFieldName)) {
			if (catalog.containsKey("AcroForm")) {
				try {
					PdfDictionary sigfield = findFormField(formFieldName);
					if (null == sigfield) {
						LogFormatter.error("Did not find a PDF form field with name or path '"+formFieldName+"'.");
					}
					else {
						LogFormatter.info("Using PDF form field name '" + formFieldName + "' to get coordinates for signature annotation.");

						if (sigfield.containsKey("Rect")) {
							PdfArray rectRef = (PdfArray) sigfield.getResolved("Rect");
							PdfDictionary pageRef = (PdfDictionary) sigfield.getResolved("P");
							int page = -1;
							if (pageRef != null) page = indexOfPage(pageRef);
							else if (sigfield.containsKey("Prop_NumberOfPage"))
								page = ((PdfNumber)sigfield.get("Prop_NumberOfPage")).intValue();
							else
								LogFormatter.warning("Could not get the page index from formfield: "+sigfield);
							// Get page index via reference to page object searching within parents Kids
							if (page < 0 && pageRef != null) {
								PdfDictionary parentRef = (PdfDictionary) pageRef.getResolved("Parent");
								if (parentRef.isOfType("Pages")) {
									page = ((PdfArray)parentRef.getResolved("Kids")).indexOf(pageRef.getReference());
								}
								else
									LogFormatter.warning("PDF Pages catalog is organized using tree structure. Cannot find page where form field is embedded.");
							}
							float[] rectangle = rectRef.toFloatArray();
							return new AnnotationPlacement(getPage(page), rectangle[0], rectangle[1], rectangle[2], rectangle[3], page);
						}
						LogFormatter.error("PDF form field name or path '"+formFieldName+"' does not contain an entry Rect.");
					}
				}
				catch (Exception e) {
					LogFormatter.logExceptionWithMessage(e, "Did not find a form field with name or path '"+formFieldName+"'.");
				}
			}
			else
				LogFormatter.error("Formfield '"+formFieldName+"' defined but document does not contain an Acroform entry in document catalog.");
		}

		if (!pdfAppearance.getPdfDisplayAnnotation()) {
			LogFormatter.debug("Using zero sized PDF signature annotation coordinate on first page due to it shall not be displayed.");
			int page = 0;
			PdfPage pdfPage = getPage(page);
			return new AnnotationPlacement(pdfPage, 0.0F, 0.0F, 0.0F, 0.0F, page);
		}

		int[] position = pdfAppearance.getPdfSigPositionArray();
		int positionIdx = pdfAppearance.getPdfSigPosition();
		LogFormatter.debug("Using default PDF signature annotation coordinate calculation using position "+positionIdx+" or "+ArrayUtil.intsToString(position));

		int width = pdfAppearance.getPdfSigWidth();
		if (width < 1) width = 220;

		int height = pdfAppearance.getPdfSigHeight();
		if (height < 1) height = 70;

		Size sigSize = new Size(0, 0, width, height);
		int page;
		PdfPage pdfPage;

		if (position != null) {
			page = Math.min(pages.size()-1, position[0]);
			pdfPage = getPage(page);
		}
		else if (positionIdx < 0) {
			page = pages.size()-1;
			pdfPage = getPage(page);
		}
		else if (positionIdx >= 1 && positionIdx <= 6) {
			page = 0;
			pdfPage = getPage(page);
		}
		else if (positionIdx >= 7 && positionIdx <= 12) {
			page = pages.size()-1;
			pdfPage = getPage(page);
		}
		else if (positionIdx >= 13 && positionIdx <= 18) {
			page = pages.size()-1;
			pdfPage = getPage(page);
		}
		else if (positionIdx >= 19 && positionIdx <= 24) {
			page = pdfAppearance.getPdfSignaturePositionOnPage();
			pdfPage = getPage(page);
		}
		else if (positionIdx >= 10000) {
			page = Math.min(pages.size(), positionIdx/10000)-1;
			pdfPage = getPage(page);
		}
		else {
			page = 0;
			pdfPage = getPage(0);
		}

		int pageWidth = pdfPage.getWidth();
		int pageHeight = pdfPage.getHeight();

		if (position != null) {
			// Position defined by x and y of annotation with percent or without
			int x = position[1];
			int y = position[2];
			if (pdfAppearance.isPdfSignaturePositionUsesPercent()) {
				int xPercent = position[1];
				int yPercent = position[2];
				x = pageWidth*xPercent/100;
				y = pageHeight*yPercent/100;
			}
			float llx = x;
			float lly = pageHeight - y - sigSize.height;
			float urx = x + sigSize.width;
			return new AnnotationPlacement(pdfPage, llx, lly, urx, pageHeight - y, page);
		}

		switch (positionIdx) {
		case 1:
		case 7:
		case 13:
		case 19:
			return new AnnotationPlacement(pdfPage, 20.0F, pageHeight - 20 - 2 * sigSize.height, 20 + sigSize.width, pageHeight - 20 - sigSize.height, page);
		case 2:
		case 8:
		case 14:
		case 20:
			return new AnnotationPlacement(pdfPage, pageWidth / 2 - sigSize.width / 2, pageHeight - 20 - 2 * sigSize.height,
					pageWidth / 2 - sigSize.width / 2 + sigSize.width, pageHeight - 20 - sigSize.height, page);
		case 3:
		case 9:
		case 15:
		case 21:
			return new AnnotationPlacement(pdfPage, pageWidth - 20 - sigSize.width, pageHeight - 20 - 2 * sigSize.height, pageWidth - 20, pageHeight - 20 - sigSize.height, page);
		case 4:
		case 10:
		case 16:
		case 22:
			return new AnnotationPlacement(pdfPage, 20.0F, 20 + sigSize.height, 20 + sigSize.width, 20.0F, page);
		case 5:
		case 11:
		case 17:
		case 23:
			return new AnnotationPlacement(pdfPage, pageWidth / 2 - sigSize.width / 2, 20 + sigSize.height, pageWidth / 2 - sigSize.width / 2 + sigSize.width, 20.0F, page);
		default:
			if (positionIdx < 10000 && positionIdx >= 0) {
				return new AnnotationPlacement(pdfPage, pageWidth - 40 - sigSize.width, 20 + sigSize.height, pageWidth - 40, 20.0F, page);
			}
			// Based on percentage values calculated from the position index
			int[] calculated = pdfAppearance.calcPdfSigPositionArrayFromSigPosition();
			int xPercent = calculated[1];
			int yPercent = calculated[2];
			int x = pageWidth*xPercent/100;
			int y = pageHeight*yPercent/100;
			return new AnnotationPlacement(pdfPage, x, pageHeight - y - sigSize.height, x + sigSize.width, pageHeight - y, page);
		}
	}


	/**
	 * Find form field by name.
	 * @param name The field name.
	 * @return The form field dictionary or null if not found.
	 * @throws ParseException
	 */
	final PdfDictionary findFormField(String name) throws ParseException {
		if (Platform.isEmpty(name)) return null;
		LogFormatter.debug("Try to find PDF form field '"+name+"'.");

		for (FormField field : getFormFields()) {
			if (field.getName() != null && field.getName().equals(name)) {
				return field.getDictionary();
			}
		}
		LogFormatter.debug("Couldn't find PDF form field '"+name+"'!");

		return null;
	}


	/**
	 * Return image size.
	 * @param data The binary image data.
	 * @return The image size or <code>null</code> if no data is given.
	 */
	private final ImageSize readImageInfo(byte[] data) {
		if (data == null) return null;
		return ImageCodec.readImageSize(data);
	}


	private final List<PdfDictionary> createImageObjects(Size boxSize, byte[] data, float[] backgroundColor, boolean createTransparent, PdfUpdate update) throws ParseException {
		if (createTransparent) {
			byte[] original = data;
			data = ImageCodec.convertForTransparency(data, null);
			// Get updated size on convert
			if (original != data) {
				ImageSize imageInfo = readImageInfo(data);
				boxSize = new Size(0, 0, imageInfo.width, imageInfo.height);
			}
		}

		List<PdfDictionary> imageData = new ArrayList<>();

		if (ImageFormat.detect(data) == ImageFormat.PNG) {
			BufferedImage image;
			try {
				image = ImageIO.read(new ByteArrayInputStream(data));
			} catch (IOException e) {
				LogFormatter.logException(e);
				throw new ParseException("Cannot parse image to be inserted into the PDF document: "+e.getMessage(), 0);
			}

			PdfDictionary imageColor = new PdfDictionary(this);
			imageColor.put("Type", new PdfName("/XObject"));
			imageColor.put("Subtype", new PdfName("/Image"));
			imageColor.put("Width", new PdfNumber(boxSize.width));
			imageColor.put("Height", new PdfNumber(boxSize.height));
			imageColor.put("BitsPerComponent", new PdfNumber(8));
			imageColor.put("ColorSpace", new PdfName("/DeviceRGB"));
			ComponentColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
					new int[] {8,8,8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

			BufferedImage colorImage = new BufferedImage(colorModel, Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, boxSize.width, boxSize.height, 3, null), false, null);
			colorImage.createGraphics().drawImage(image, 0, 0, null, null);
			imageColor.setStreamData(((DataBufferByte)colorImage.getRaster().getDataBuffer()).getData());
			update.addObject(imageColor, true);
			imageData.add(imageColor);

			PdfDictionary imageAlpha = new PdfDictionary(this);
			imageAlpha.put("Type", new PdfName("/XObject"));
			imageAlpha.put("Subtype", new PdfName("/Image"));
			imageAlpha.put("Width", new PdfNumber(boxSize.width));
			imageAlpha.put("Height", new PdfNumber(boxSize.height));
			imageAlpha.put("BitsPerComponent", new PdfNumber(8));
			imageAlpha.put("ColorSpace", new PdfName("/DeviceGray"));

			// Add alpha if exists
			try {
				WritableRaster alphaRaster = image.getAlphaRaster();
				if (alphaRaster != null) {
					BufferedImage gsImage = new BufferedImage(boxSize.width, boxSize.height, BufferedImage.TYPE_BYTE_GRAY);
					gsImage.createGraphics().drawImage(image, 0, 0, null, null);
					byte[] gsData = ((DataBufferByte) gsImage.getRaster().getDataBuffer()).getData();
					if (alphaRaster.getDataBuffer() instanceof DataBufferByte) {
						byte[] imageAlphaData = ((DataBufferByte) alphaRaster.getDataBuffer()).getData();
						if (imageAlphaData != null) {
							int len = gsData.length;
							for (int i = 0, j = 0; i < len; i++, j += 4) gsData[i] = imageAlphaData[j];
						}
					}
					imageAlpha.setStreamData(gsData);
					update.addObject(imageAlpha, true);
					imageColor.put("SMask", imageAlpha.getReference());
				}
			} catch (Exception e) { LogFormatter.logException(e); }
		}
		else {
			PdfDictionary imageJpeg = new PdfDictionary(this);
			imageJpeg.put("Type", new PdfName("/XObject"));
			imageJpeg.put("Subtype", new PdfName("/Image"));
			imageJpeg.put("Width", new PdfNumber(boxSize.width));
			imageJpeg.put("Height", new PdfNumber(boxSize.height));
			imageJpeg.put("BitsPerComponent", new PdfNumber(8));
			imageJpeg.put("Filter", new PdfName("/DCTDecode"));

			byte[] correctJpg = ImageCodec.prepareJpeg(data, backgroundColor);
			imageJpeg.put("ColorSpace", new PdfName(ImageCodec.getColorSpaceName(correctJpg)));
			imageJpeg.setStream(correctJpg, false);
			update.addObject(imageJpeg, true);
			imageData.add(imageJpeg);
		}
		return imageData;
	}


	public PdfDocument createBlankDocument(Size size) throws ParseException, IOException {

		PdfDocument document = new PdfDocument();

		// create objects
		PdfArray mediaBox = new PdfArray();
		mediaBox.add(PdfNumber.ZERO);
		mediaBox.add(PdfNumber.ZERO);
		mediaBox.add(new PdfNumber(size.width));
		mediaBox.add(new PdfNumber(size.height));

		PdfArray kids = new PdfArray();

		PdfDictionary pageRoot = new PdfDictionary(document);
		pageRoot.put("Type", new PdfName("/Pages"));
		pageRoot.put("MediaBox", mediaBox);
		pageRoot.put("Kids", kids);
		pageRoot.put("Count", PdfNumber.ONE);

		PdfDictionary catalog = new PdfDictionary(document);
		catalog.put("Type", new PdfName("/Catalog"));
		catalog.put("Pages", document.addObject(pageRoot));

		PdfDictionary pageContent = createPageContent(document, size);

		PdfDictionary pageResources = new PdfDictionary(document);
		pageResources.put("Font", new PdfDictionary(document));
		PdfArray procSet = new PdfArray();
		procSet.add(new PdfName("/PDF"));
		procSet.add(new PdfName("/Text"));
		pageResources.put("ProcSet", procSet);

		PdfDictionary page = new PdfDictionary(document);
		page.put("Type", new PdfName("/Page"));
		page.put("MediaBox", mediaBox);
		page.put("Contents", document.addObject(pageContent));
		page.put("Resources", document.addObject(pageResources));
		page.put("Parent", catalog.get("Pages"));
		kids.add(document.addObject(page));

		// info
		PdfDictionary info = new PdfDictionary(document);
		info.put("Creator", new PdfTextString("ExampleVendor PDFConverter"));
		info.put("Producer", new PdfTextString("ExampleVendor PDFConverter"));
		Date datetime = new Date();
		info.put("CreationDate", DateUtil.toPdfDate(datetime));
		info.put("ModDate", DateUtil.toPdfDate(datetime));

		// create trailer
		PdfDictionary trailer = new PdfDictionary(document);
		trailer.put("Root", document.addObject(catalog));
		trailer.put("Info", document.addObject(info));
		document.addTrailer(trailer);

		// get bytes and create result document
		byte[] data = document.toBytes();
		try {
			return new PdfDocument(data);
		} catch (FormatException ex) {
			throw new ParseException(ex.getMessage(), ex.getErrorOffset());
		}
	}

	private final PdfDictionary createPageContent(PdfDocument document, Size size) throws ParseException {
		PdfDictionary pageContent = new PdfDictionary(document);
		StringBuilder draw = new StringBuilder();

		draw.append("0.1 w\n");
		draw.append("q 0 0 " + size.width + " " + size.height + " re W* n\n");
		draw.append("Q\n");

		draw.append("0.1 w\n");
		draw.append("q 0 0 " + size.width + " " + size.height + " re W* n\n");
		draw.append("Q\n");

		pageContent.setStreamData(draw.toString().getBytes(StandardCharsets.UTF_8));
		return pageContent;
	}

	/**
	 * Create an annotation and appropriate drawing for the given signature.
	 * If a form field is given, its appearance dictionary is set, else a new annotation is created and added to the Annots arrays.
	 * @param update The current PDF update.
	 * @param page The page dictionary (to attach annotation widget).
	 * @param acroForm Resource dictionary whose XObject entry is checked for already used image resource names.
	 * @param annotsRef Annots array the new annotation is added to, if form field is <code>null</code>.
	 * @param pageAnnotsRef Annots array the new annotation is added to, if form field is <code>null</code>.
	 * @param sigDictObjNum Object number of the signature dictionary (value of the annotation's V entry).
	 * @param sigIdx Number of signature (mainly for automatically generated signature annotations).
	 * @param formField The already existing form field (must be <code>null</code> if no field exists).
	 * @param pdfSigAppearance All data required to draw the appearance and set the annotation position.
	 * @param date The signing time.
	 */
	final void createAnnotation(PdfUpdate update, PdfDictionary page, PdfDictionary acroForm,
			PdfArray annotsRef, PdfArray pageAnnotsRef, int sigDictObjNum, int sigIdx, PdfDictionary formField, PDFAnnotationDataItem pdfSigAppearance, Date date) throws ParseException, IOException {

		// Rename resources if the names are already used
		String resKeySignerIconImage = "SignerIcon";
		String resKeyUserSigImage = "UserSigImg";
		String resKeySigBackgroundImage = "SigBgImg";
		if (acroForm != null) {
			PdfObject xobjectObj = acroForm.getResolved("XObject");
			if (xobjectObj instanceof PdfDictionary) {
				PdfDictionary signerIcons = (PdfDictionary) xobjectObj;
				DecimalFormat df = new DecimalFormat("00");
				int idx = 0;
				while (signerIcons.get(resKeySignerIconImage) != null) {
					String dfIdx = df.format(idx);
					resKeySignerIconImage = "SignerIcon" + dfIdx;
					resKeyUserSigImage = "UserSigImg" + dfIdx;
					resKeySigBackgroundImage = "SigBgImg" + dfIdx;
					idx++;
				}
			}
		}

		int estimatedAnnotationLength = 200000;
		boolean endorsement = pdfSigAppearance.getIsEndorsement() ||
				pdfSigAppearance.getIsInitials() ||
				pdfSigAppearance.getIsAnnotationOnly();
		boolean isStamp = pdfSigAppearance.getPdfDisplayAnnotation()
				|| Platform.isNotEmpty(pdfSigAppearance.getPdfSigPositionInFormField())
				|| Platform.isNotEmpty(pdfSigAppearance.getPdfSigPositionInOutlineName());

		boolean emptyAppearance = pdfSigAppearance.getPdfEmptyAnnotationContent();
		boolean drawStandardAppearance = isStamp && !emptyAppearance;
		Map<String, PdfDictionary> appearanceImageDataMap = new HashMap<>();

		ImageSize backgroundImageInfo = null;

		if (drawStandardAppearance) {
			// get background image
			byte[] backgroundImage = pdfSigAppearance.getPdfSigBackgroundImage();
			if (pdfSigAppearance.getPdfSigUserSignatureImage() != null && pdfSigAppearance.isPdfSigUserSignatureImageAsBackgroundImage()) backgroundImage = pdfSigAppearance.getPdfSigUserSignatureImage();

			backgroundImageInfo = readImageInfo(backgroundImage);
			if (backgroundImageInfo != null && backgroundImage != null) {
				estimatedAnnotationLength += backgroundImage.length;
				for (PdfDictionary imageData : createImageObjects(new Size(0, 0, backgroundImageInfo.width, backgroundImageInfo.height), backgroundImage, null, false, update)) appearanceImageDataMap.put(resKeySigBackgroundImage, imageData);
			}
		}

		float[] backgroundColor = pdfSigAppearance.getPdfSigBackgroundColor();
		if (backgroundColor == null) backgroundColor = PDFAnnotationDataItem.SIG_ANNOTATION_DEFAULT_BACKGROUNDCOLOR;

		if (pdfSigAppearance.getPdfTransparentBackground()) backgroundColor = new float[] { 1f, 1f, 1f };

		// signer icon
		boolean hasSignerIcons = false;
		if (drawStandardAppearance && pdfSigAppearance.getPdfSignatureSignerIcon() != null && pdfSigAppearance.isPdfShowSignerIcon()) {
			byte[] signerIconImage = pdfSigAppearance.getPdfSignatureSignerIcon();
			ImageSize signerImageInfo = readImageInfo(signerIconImage);
			List<PdfDictionary> pdfImageData = createImageObjects(new Size(0, 0, signerImageInfo.width, signerImageInfo.height), signerIconImage, backgroundColor, true, update);
			estimatedAnnotationLength += signerIconImage.length;
			hasSignerIcons = CollectionUtil.isNotEmpty(pdfImageData);
			for (PdfDictionary imageData : pdfImageData) appearanceImageDataMap.put(resKeySignerIconImage, imageData);
		}

		// user signature image
		boolean hasUserSigImages = false;
		ImageSize userSigImageInfo = null;
		if (pdfSigAppearance.getPdfSigUserSignatureImage() != null && !pdfSigAppearance.isPdfSigUserSignatureImageAsBackgroundImage()) {
			byte[] userSigImage = pdfSigAppearance.getPdfSigUserSignatureImage();
			userSigImageInfo = readImageInfo(userSigImage);

			if (drawStandardAppearance && userSigImageInfo != null) {
				estimatedAnnotationLength += userSigImage.length;
				List<PdfDictionary> pdfImageData = createImageObjects(new Size(0, 0, userSigImageInfo.width, userSigImageInfo.height),
						userSigImage, backgroundColor, false, update);
				hasUserSigImages = CollectionUtil.isNotEmpty(pdfImageData);
				for (PdfDictionary imageData : pdfImageData) appearanceImageDataMap.put(resKeyUserSigImage, imageData);
			}
		}

		long dateTimeMillis = date.getTime();
		String sigfldid = "Signature_" + dateTimeMillis + "_" + sigIdx;
		String sigField = pdfSigAppearance.getPdfSigPositionInFormField();

		// use the last part of the form field name as field id
		if (formField != null && !Platform.isEmpty(sigField)) {
			String[] subSigField = sigField.split("\\.");
			if (subSigField != null && subSigField.length > 0 && subSigField[subSigField.length-1] != null)
				sigfldid = subSigField[subSigField.length-1] + "_SIG";
		}

		AnnotationPlacement annotPlacement = computeAnnotPosition(pdfSigAppearance);
		PdfPage pdfPage = annotPlacement.getPage();

		// -- Compute rotation --
		int rotationPdfBase = pdfPage.getRotation();
		int rotPdf = Math.abs(rotationPdfBase) % 360;

		ImageSize annotationSize;
		if (rotPdf != 90 && rotPdf != 270) annotationSize = new ImageSize(annotPlacement.getWidth(), annotPlacement.getHeight());
		else annotationSize = new ImageSize(annotPlacement.getHeight(), annotPlacement.getWidth());

		PdfArray matrix = new PdfArray();
		PdfArray bbox = new PdfArray();

		if (rotationPdfBase != 0) computeRotation(pdfPage, annotPlacement, matrix, bbox);
		else {
			// Pdf is not rotated
			matrix.add(PdfNumber.ONE);
			matrix.add(PdfNumber.ZERO);
			matrix.add(PdfNumber.ZERO);
			matrix.add(PdfNumber.ONE);
			matrix.add(PdfNumber.ZERO);
			matrix.add(PdfNumber.ZERO);
			bbox.add(PdfNumber.ZERO);
			bbox.add(PdfNumber.ZERO);
			bbox.add(new PdfNumber(annotPlacement.getWidth()));
			bbox.add(new PdfNumber(annotPlacement.getHeight()));
		}

		if (annotPlacement.isRotated()) {
			if (rotPdf != 90 && rotPdf != 270) annotationSize = new ImageSize(annotPlacement.getWidth(), annotPlacement.getHeight());
			else annotationSize = new ImageSize(annotPlacement.getHeight(), annotPlacement.getWidth());
		}

		if (isStamp && annotationSize.width <= 0) LogFormatter.warning("PDF annotation boundary box has width of "+annotationSize.width);
		if (isStamp && annotationSize.height <= 0) LogFormatter.warning("PDF annotation boundary box has height of "+annotationSize.height);

		boolean drawAppearance = isStamp && annotationSize.width > 0 && annotationSize.height > 0;

		// create annotation
		PdfDictionary annotation = new PdfDictionary(this);
		annotation.put("Type", new PdfName("/Annot"));
		if (endorsement) {
			annotation.put("Subtype", new PdfName("/Stamp"));
		} else {
			annotation.put("Subtype", new PdfName("/Widget"));
			annotation.put("FT", new PdfName("/Sig"));
			annotation.put("V", new PdfReference(sigDictObjNum));
		}
		annotation.put("T", new PdfTextString(sigfldid));
		annotation.put("P", page.getReference());
		annotation.put("Rect", new PdfArray(annotPlacement.getLlx(), annotPlacement.getLly(),
				annotPlacement.getUrx(), annotPlacement.getUry()));
		if (drawAppearance) annotation.put("NM", new PdfTextString("sigannotation_"+dateTimeMillis+"_"+sigIdx));

		// create form
		PdfDictionary formFormField = new PdfDictionary(this);
		formFormField.put("Type", new PdfName("/XObject"));
		formFormField.put("Subtype", new PdfName("/Form"));
		formFormField.put("FormType", PdfNumber.ONE);
		formFormField.put("BBox", bbox);
		formFormField.put("Matrix", matrix);

		if (!drawAppearance) {
			annotation.put("F", new PdfNumber(708));
			formFormField.setStream("q q Q Q".getBytes(StandardCharsets.UTF_8), true);
			PdfIndirectObject formFormFieldObj = update.addObject(formFormField, true);

			PdfDictionary appearance = new PdfDictionary(this);
			appearance.put("N", new PdfReference(formFormFieldObj.getObjectNumber()));

			if (formField == null) {
				annotation.put("AP", appearance);
				PdfIndirectObject annotObj = update.addObject(annotation, true);
				pageAnnotsRef.add(new PdfReference(annotObj.getObjectNumber()));
				annotsRef.add(new PdfReference(annotObj.getObjectNumber()));
				addStructElem(update, annotation, annotPlacement, endorsement, page.getReference());
			}
			else {
				formField.put("AP", appearance);
				update.markModified(formField);
			}
		}
		else {
			if (formField == null) {
				annotation.put("F", new PdfNumber(708));
				annotation.put("CA", PdfConstants.FULL_OPACITY);
			}

			boolean topAligned = true;
			boolean encrypted = hasEncryptDict();
			// font resources dictionary
			PdfDictionary fontDict = new PdfDictionary(this);

			String normalSF_FontName = "SF";
			List<PdfIndirectObject> fdlist = createFontObjects(normalSF_FontName, topAligned, encrypted);
			for (PdfIndirectObject fdc : fdlist) {
				estimatedAnnotationLength += fdc.getValue().getEstimatedSize();
				update.addIndirectObject(fdc);
			}
			PdfIndirectObject fdc = fdlist.get(0);
			fontDict.put(normalSF_FontName, new PdfReference(fdc.getObjectNumber()));

			EmbeddedFont scriptFont = null;
			String scriptSF_FontName;
			if (pdfSigAppearance.isPdfSigInitialHandwritingFontFace()) {
				scriptSF_FontName = "SFHW";
				List<PdfIndirectObject> scriptfdlist = createScriptFontObjects(scriptSF_FontName, topAligned, encrypted);
				for (PdfIndirectObject fontObj : scriptfdlist) update.addIndirectObject(fontObj);
				PdfIndirectObject scriptFdc = scriptfdlist.get(0);
				fontDict.put(scriptSF_FontName, new PdfReference(scriptFdc.getObjectNumber()));

				byte[] scriptFontFile = FontResources.getToUnicode("SignPainter-HouseScript");
				if (scriptFontFile != null) scriptFont = new EmbeddedFont(scriptFontFile);
			}
			else {
				scriptSF_FontName = "SF";
			}

			PdfDictionary imageXObject = new PdfDictionary(this);
			for (String key : appearanceImageDataMap.keySet()) imageXObject.put(key, appearanceImageDataMap.get(key).getReference());

			PdfDictionary resources = new PdfDictionary(this);
			resources.put("XObject", imageXObject);
			resources.put("Font", fontDict);
			PdfArray procSet = new PdfArray();
			procSet.add(new PdfName("/PDF"));
			procSet.add(new PdfName("/Text"));
			procSet.add(new PdfName("/ImageB"));
			procSet.add(new PdfName("/ImageC"));
			procSet.add(new PdfName("/ImageI"));
			resources.put("ProcSet", procSet);

			formFormField.put("Resources", resources);

			// appearance stream => stream of formFormField object
			String contactInfo = pdfSigAppearance.getPdfSigContactInfo();
			String description = pdfSigAppearance.getPdfSigDescription();
			String location = pdfSigAppearance.getPdfSigLocation();
			String reason = pdfSigAppearance.getPdfSigReason();

			if (reason != null && getSourceName() != null) reason = Platform.replace(reason, "%FILENAME%", getSourceName());

			StringBuilder drawStream = new StringBuilder();

			boolean scale = pdfSigAppearance.isPdfSigScaleAnnotElements();

			int margin = 5, itemYOff = 0, itemXOff = 5, useIconWidth = 0, useIconHeight = 0;

			// padding handling
			int padding = pdfSigAppearance.getPdfSigPadding();
			int paddingLeft = pdfSigAppearance.getPaddingLeft() + padding;
			int paddingTop = pdfSigAppearance.getPaddingTop() + padding;
			int paddingRight = pdfSigAppearance.getPaddingRight() + padding;
			int paddingBottom = pdfSigAppearance.getPaddingBottom() + padding;

			int itemXStart = paddingLeft + margin;

			if (hasUserSigImages && !pdfSigAppearance.isPdfSigUserSignatureImageAsBackgroundImage()) {
				// Calc height and width
				if (scale) useIconHeight = annotationSize.height / 3;
				else useIconHeight = 20;

				useIconWidth = (int) ((float) useIconHeight / userSigImageInfo.height * userSigImageInfo.width);
				if (useIconWidth > annotationSize.width) {
					useIconWidth = annotationSize.width - 2 * itemXStart;
					if (pdfSigAppearance.isPdfShowSignerIconAsHighAsAnnotation()) useIconWidth -= annotationSize.height;
					useIconHeight = (int)(useIconWidth / ((float) userSigImageInfo.width / userSigImageInfo.height));
				}
				// The text starts below the user signature image
				itemYOff = itemYOff + (useIconHeight + itemXOff);
			} else {
				itemYOff = itemYOff + itemXOff;
			}

			// font size defaults
			float fontSize = 10.0F;
			float initialFontSize = 12.0F;

			if (pdfSigAppearance.getPdfSigFontSize() > 0) fontSize = pdfSigAppearance.getPdfSigFontSize();
			if (pdfSigAppearance.getPdfSigInitialFontSize() > 0) initialFontSize = pdfSigAppearance.getPdfSigInitialFontSize();

			int textX = margin + paddingLeft;
			int textY = annotationSize.height - itemYOff - paddingTop;
			// maximum allowed line width and text height
			int textWidth = Math.abs(annotationSize.width - (2*margin + paddingLeft + paddingRight));
			int textHeight = Math.abs(annotationSize.height - (2*itemYOff + paddingTop + paddingBottom));

			if (hasSignerIcons && annotationSize.width > annotationSize.height) {
				if (pdfSigAppearance.isPdfShowSignerIconAsHighAsAnnotation()) textWidth -= annotationSize.height;
				else textWidth = (int)(textWidth - annotationSize.height / 2.0);
			}

			boolean isAnnotLabelsEnabled = pdfSigAppearance.isPdfSigAnnotLabels();
			String languageCode = pdfSigAppearance.getLanguageCode();
			String initials = pdfSigAppearance.getPdfSigUserInitial();

			if (scale) {
				// shrink the initials font until the initials fit into one line
				if (!Platform.isEmpty(initials)) {
					float tmpFontSize = initialFontSize;
					for (List<?> lines = TextWrapper.wrapLines(initials, textWidth, tmpFontSize, topAligned); lines != null && lines.size() > 1; lines = TextWrapper.wrapLines(initials, textWidth, tmpFontSize, topAligned)) {
						tmpFontSize = (float)(tmpFontSize - 0.33);
					}
					initialFontSize = tmpFontSize;
				}

				int numberOfLines = 0;
				String longestText = "";
				if (isAnnotLabelsEnabled) {
					longestText = Messages.getText(languageCode, 10120037);
					numberOfLines++;
				}
				if (pdfSigAppearance.getPdfSigShowContactInfo()) {
					String text = contactText(pdfSigAppearance, contactInfo);
					if (text != null && text.length() > longestText.length()) longestText = text;
					numberOfLines++;
				}
				if (pdfSigAppearance.getPdfSigShowDate() || pdfSigAppearance.getPdfSigShowTime()) {
					String text = dateText(pdfSigAppearance, date);
					if (text != null && text.length() > longestText.length()) longestText = text;
					numberOfLines++;
				}
				if (!Platform.isEmpty(location)) {
					String text = labelText(pdfSigAppearance, location);
					if (text != null && text.length() > longestText.length()) longestText = text;
					numberOfLines++;
				}
				if (!Platform.isEmpty(reason)) {
					if (reason.length() > longestText.length()) longestText = reason;
					numberOfLines++;
				}
				if (!Platform.isEmpty(description)) {
					if (description.length() > longestText.length()) longestText = description;
					numberOfLines++;
				}

				// shrink the font until the longest text fits into one line and all lines fit into the text height
				float tmpFontSize = fontSize;
				for (List<?> lines = TextWrapper.wrapLines(longestText, textWidth, tmpFontSize, topAligned); lines != null && lines.size() > 1; lines = TextWrapper.wrapLines(longestText, textWidth, tmpFontSize, topAligned)) {
					tmpFontSize = (float)(tmpFontSize - 0.33);
				}
				for (float lineHeight = TextWrapper.getLineHeight(tmpFontSize, longestText, topAligned); lineHeight * numberOfLines > textHeight; lineHeight = TextWrapper.getLineHeight(tmpFontSize, longestText, topAligned)) {
					tmpFontSize = (float)(tmpFontSize - 0.33);
				}
				fontSize = Math.min(tmpFontSize, textHeight / (numberOfLines + 1));
			}

			// get all text items with respect to wrapping
			LinkedList<TextLine> textLines = new LinkedList<>();
			if (!Platform.isEmpty(initials)) TextWrapper.appendLines(initials, textWidth, initialFontSize, scriptSF_FontName, topAligned, scriptFont, textLines);

			if (isAnnotLabelsEnabled) TextWrapper.appendPlainLines(Messages.getText(languageCode, 10120037), textWidth, fontSize, normalSF_FontName, topAligned, textLines);
			if (pdfSigAppearance.getPdfSigShowContactInfo() && !Platform.isEmpty(contactInfo)) TextWrapper.appendPlainLines(contactText(pdfSigAppearance, contactInfo), textWidth, fontSize, normalSF_FontName, topAligned, textLines);
			if (pdfSigAppearance.getPdfSigShowDate() || pdfSigAppearance.getPdfSigShowTime()) TextWrapper.appendPlainLines(dateText(pdfSigAppearance, date), textWidth, fontSize, normalSF_FontName, topAligned, textLines);
			if (!Platform.isEmpty(location)) TextWrapper.appendPlainLines(labelText(pdfSigAppearance, location), textWidth, fontSize, normalSF_FontName, topAligned, textLines);
			if (!Platform.isEmpty(reason)) TextWrapper.appendPlainLines(reason, textWidth, fontSize, normalSF_FontName, topAligned, textLines);
			if (!Platform.isEmpty(description)) TextWrapper.appendPlainLines(description, textWidth, fontSize, normalSF_FontName, topAligned, textLines);

			// Draw text color
			float[] textColor = pdfSigAppearance.getPdfSigFontColor();
			if (textColor == null) textColor = PDFAnnotationDataItem.SIG_ANNOTATION_DEFAULT_FONTCOLOR;

			StringBuilder textEnvelope = new StringBuilder();
			StringBuilder tooltip = new StringBuilder();
			for (TextLine textElement : textLines) {
				String text = textElement.getText();
				tooltip.append(text).append("; ");

				String textFontName = textElement.getFontName();
				float textFontSize = textElement.getFontSize();

				textY = (int)(textY - textFontSize);

				textEnvelope.append("q q ").append("\n");
				textEnvelope.append(textColor[0]).append(" ").append(textColor[1]).append(" ")
						.append(textColor[2]).append(" rg ").append("\n");
				textEnvelope.append("BT ").append("\n");
				textEnvelope.append("1 0 0 1 ").append(textX).append(" ").append(textY).append(" Tm ").append("\n");
				textEnvelope.append("/").append(textFontName).append(" ").append(textFontSize).append(" Tf ").append("\n");
				textEnvelope.append("0 Tr ").append("\n");
				textEnvelope.append("<").append(TextWrapper.encodeText(text, textElement.getFont())).append("> Tj ").append("\n");
				textEnvelope.append("ET Q Q ").append("\n").append("\n");
			}

			int annotH = annotationSize.height;
			int annotW = annotationSize.width;
			int signerIconW = annotationSize.height / 2;
			int signerIconH = annotationSize.height / 2;

			if (!hasSignerIcons || pdfSigAppearance.isPdfShowSignerIconAsHighAsAnnotation()) {
				signerIconW = 0;
				signerIconH = 0;
			}

			// signer icon position
			StringBuilder iconDrawStream = new StringBuilder();
			if (hasSignerIcons) {
				int offsetHorizontal = 2;
				int offsetVertical = 0;
				int iconWidth;
				int iconHeight;

				if (annotationSize.width > annotationSize.height) {
					if (pdfSigAppearance.isPdfShowSignerIconAsHighAsAnnotation()) {
						iconWidth = annotH - 2;
						iconHeight = annotH - 4;
						offsetHorizontal = -1*(iconWidth+2);
						offsetVertical = 2;
					}
					else {
						iconWidth = signerIconW - 2;
						iconHeight = signerIconH - 2;
					}
				}
				else if (pdfSigAppearance.isPdfShowSignerIconAsHighAsAnnotation()) {
					iconWidth = annotationSize.width;
					iconHeight = annotationSize.width;
				}
				else {
					signerIconW = annotationSize.width/2;
					signerIconH = annotationSize.width/2;
					iconWidth = signerIconW - 2;
					iconHeight = signerIconH - 2;
				}

				iconDrawStream.append("q q ").append(iconWidth).append(" 0 0 ").append(iconHeight).append(" ").append(annotW - signerIconW + offsetHorizontal)
						.append(" ").append(offsetVertical).append(" cm /").append(resKeySignerIconImage).append(" Do Q Q \n");
			}

			// user signature image position
			StringBuilder userSigIconDrawStream = new StringBuilder();
			if (hasUserSigImages) {
				int userSigIcon_X = paddingLeft + margin;
				int userSigIcon_Y = annotationSize.height - useIconHeight - paddingTop - itemXOff;
				userSigIconDrawStream.append("q q ").append(useIconWidth).append(" 0 0 ").append(useIconHeight).append(" ").append(userSigIcon_X).append(" ")
						.append(userSigIcon_Y).append(" cm /").append(resKeyUserSigImage).append(" Do Q Q \n");
			}

			if (backgroundImageInfo != null) {
				int drawResultImage_Width = backgroundImageInfo.width;
				int drawResultImage_Height = backgroundImageInfo.height;

				// scale image if it is to big to fill the area
				if (backgroundImageInfo.width > annotationSize.width || backgroundImageInfo.height > annotationSize.height) {
					double factor = Math.min((float)annotationSize.width / backgroundImageInfo.width, (float)annotationSize.height / backgroundImageInfo.height);
					drawResultImage_Width = (int)(backgroundImageInfo.width * factor);
					drawResultImage_Height = (int)(backgroundImageInfo.height * factor);
				}

				drawStream.append(" q q ").append(drawResultImage_Width).append(" 0 0 ").append(drawResultImage_Height).append(" ").append(0).append(" ")
						.append(0).append(" cm /").append(resKeySigBackgroundImage).append(" Do Q Q ").append("\n");
				drawStream.append(iconDrawStream);
				drawStream.append(userSigIconDrawStream);
				if (pdfSigAppearance.isPdfSigBackgroundImageTextOverlay()) {
					drawStream.append(textEnvelope);
				}
			}
			else {
				if (!pdfSigAppearance.getPdfTransparentBackground()) {
					float[] signatureBackgroundColor = pdfSigAppearance.getPdfSigBackgroundColor();
					if (signatureBackgroundColor == null) signatureBackgroundColor = PDFAnnotationDataItem.SIG_ANNOTATION_DEFAULT_BACKGROUNDCOLOR;
					// darker color for the border
					float[] backgroundColorDark = {signatureBackgroundColor[0] * 0.7F, signatureBackgroundColor[1] * 0.7F,
							signatureBackgroundColor[2] * 0.7F};
					int right = annotW;
					int top = annotH;
					int borderThickness = 2;
					// shadow
					drawStream.append("0 w q q W* ").append("0.0 0.2 0.4 rg\n");
					drawStream.append(borderThickness).append(" ").append(0).append(" m ")
							.append(borderThickness).append(" ").append(top - borderThickness).append(" l ")
							.append(right).append(" ").append(top - borderThickness).append(" l ")
							.append(right).append(" ").append(signerIconH).append(" l ")
							.append(right - signerIconW).append(" ").append(signerIconH).append(" l ")
							.append(right - signerIconW).append(" ").append(0).append(" l ")
							.append(borderThickness).append(" ").append(0).append(" l h f* \n" + signatureBackgroundColor[0]).append(" ")
							.append(signatureBackgroundColor[1]).append(" ").append(signatureBackgroundColor[2]).append(" rg\n")
							// background
							.append(0).append(" ").append(borderThickness).append(" m ")
							.append(0).append(" ").append(top).append(" l ")
							.append(right - borderThickness).append(" ").append(top).append(" l ")
							.append(right - borderThickness).append(" ").append(signerIconH).append(" l ")
							.append(right - signerIconW).append(" ").append(signerIconH).append(" l ")
							.append(right - signerIconW).append(" ").append(borderThickness).append(" l ")
							.append(0).append(" ").append(borderThickness).append(" l h f* \n" + backgroundColorDark[0]).append(" ")
							.append(backgroundColorDark[1]).append(" ").append(backgroundColorDark[2]).append(" rg\n")
							// border
							.append(0).append(" ").append(borderThickness).append(" m ")
							.append(0).append(" ").append(top).append(" l ")
							.append(right - borderThickness).append(" ").append(top).append(" l ")
							.append(right - borderThickness).append(" ").append(signerIconH).append(" l ")
							.append(right - signerIconW).append(" ").append(signerIconH).append(" l ")
							.append(right - signerIconW).append(" ").append(borderThickness).append(" l ")
							.append(0).append(" ").append(borderThickness).append(" l h S \n");
					drawStream.append("Q Q\n");
				}
				drawStream.append(iconDrawStream);
				drawStream.append(userSigIconDrawStream);
				drawStream.append(textEnvelope);
			}

			// if no text should be drawn
			if (emptyAppearance) drawStream = new StringBuilder("q q Q Q\n");
			formFormField.setStream(drawStream.toString().getBytes(StandardCharsets.UTF_8), true);

			PdfIndirectObject formFormFieldObj = update.addObject(formFormField, true);

			PdfDictionary appearance = new PdfDictionary(this);
			PdfArray bg = new PdfArray();
			bg.add(PdfNumber.ONE);
			bg.add(PdfNumber.ONE);
			bg.add(PdfNumber.ONE);
			appearance.put("BG", bg);
			appearance.put("I", new PdfReference(formFormFieldObj.getObjectNumber()));
			PdfDictionary formFormDic = new PdfDictionary(this);
			formFormDic.put("N", new PdfReference(formFormFieldObj.getObjectNumber()));

			// Set tooltip
			annotation.put("TU", new PdfTextString(tooltip.toString()));

			if (formField == null) {
				annotation.put("AP", formFormDic);
				PdfIndirectObject annotObj = update.addObject(annotation, true);
				pageAnnotsRef.add(new PdfReference(annotObj.getObjectNumber()));
				annotsRef.add(new PdfReference(annotObj.getObjectNumber()));
				addStructElem(update, annotation, annotPlacement, endorsement, page.getReference());
			} else {
				formField.put("AP", formFormDic);
				update.markModified(formField);
			}
		}
		// set estimated size
		pdfSigAppearance.setEstimatedAnnotSize(estimatedAnnotationLength);
	}


	private final void addStructElem(PdfUpdate update, PdfDictionary annotation, AnnotationPlacement annotPlacement, boolean endorsement, PdfReference pageRef) throws ParseException {

		PdfDictionary structTreeRoot = getCatalog().getAs("StructTreeRoot", PdfDictionary.class);
		if (structTreeRoot == null) return;

		PdfDictionary rootElem = structTreeRoot.getAs("K", PdfDictionary.class);
		if (rootElem == null) return;

		PdfDictionary firstStructElem = findStructParent(update, rootElem, pageRef);
		if (firstStructElem == null) return;

		PdfArray kids = firstStructElem.getAs("K", PdfArray.class);
		if (kids == null) return;

		PdfNumber parentTreeNextKey = structTreeRoot.getAs("ParentTreeNextKey", PdfNumber.class);
		if (parentTreeNextKey == null) return;

		PdfDictionary parentTree = structTreeRoot.getAs("ParentTree", PdfDictionary.class);
		if (parentTree == null) return;

		PdfArray nums = parentTree.getAs("Nums", PdfArray.class);
		if (nums == null) return;

		// layout attributes
		PdfDictionary a = new PdfDictionary(this);
		a.put("O", new PdfName("/Layout"));
		a.put("Placement", new PdfName("/Block"));
		a.put("Width", new PdfNumber(annotPlacement.getWidth()));
		a.put("Height", new PdfNumber(annotPlacement.getHeight()));

		// object reference to the annotation
		PdfDictionary objr = new PdfDictionary(this);
		objr.put("Type", new PdfName("/OBJR"));
		objr.put("Pg", pageRef);
		objr.put("Obj", annotation.getReference());

		PdfDictionary structElem = new PdfDictionary(this);
		structElem.put("P", firstStructElem.getReference());
		structElem.put("S", endorsement ? new PdfName("/Annot") : new PdfName("/Form"));
		structElem.put("A", a);
		structElem.put("K", objr);

		update.markModified(structElem);

		kids.add(structElem.getReference());
		firstStructElem.put("K", kids);

		int id = parentTreeNextKey.intValue();
		nums.add(new PdfNumber(id));
		nums.add(structElem.getReference());
		parentTree.put("Nums", nums);

		structTreeRoot.put("ParentTreeNextKey", new PdfNumber(id+1));
		annotation.put("StructParent", new PdfNumber(id));

		update.markModified(parentTree);
		update.markModified(structTreeRoot);
		update.markModified(firstStructElem);
	}


	private final PdfDictionary findStructParent(PdfUpdate update, PdfDictionary structElement, PdfReference pageRef) throws ParseException {
		PdfObject object = structElement.get("Pg");
		if (object == null) {
			PdfObject k = structElement.getResolved("K");
			if (k instanceof PdfArray) {
				for (PdfObject element : (PdfArray) k) {
					if (element instanceof PdfReference) {
						PdfObject obj = update.getModifiedObject(element.getObjectNumber());
						if (obj != null) element = obj;
						else {
							try { element = fetchObject(element.getObjectNumber()); }
							catch (ParseException e) { return null; }
						}
					}
					if (element instanceof PdfDictionary) {
						PdfDictionary parent = findStructParent(update, (PdfDictionary)element, pageRef);
						if (parent != null) return parent;
					}
				}
			}
			else if (k instanceof PdfDictionary) return findStructParent(update, (PdfDictionary)k, pageRef);
		}

		PdfObject p = structElement.getResolved("P");
		if (!(p instanceof PdfDictionary)) return null;

		if (object == null) return null;
		return object.getObjectNumber() == pageRef.getObjectNumber() ? (PdfDictionary)p : null;
	}


	/**
	 * Insert pdf annot items into given update object in order to add simple signatures.
	 * @param signer The PDF Signer instance.
	 * @param update The current update of the PDF document.
	 * @param pdfAnnotDataItems Simple Signature annotations to be applied.
	 * @param signingTimeSharedGlobal A common signing time to be applied to all signatures during update.
	 * @throws FormatException A simple signature uses a form field for its position.
	 * @throws ParseException The PDF input cannot be parsed.
	 */
	private final void applySignatures(PdfSigner signer, PdfUpdate update, List<PDFAnnotationDataItem> pdfAnnotDataItems, Date signingTimeSharedGlobal) throws FormatException, ParseException {
		if (CollectionUtil.isEmpty(pdfAnnotDataItems)) {
			LogFormatter.debug("No simple signature annotation data items given.");
			return;
		}

		int sigIdx = 1;
		for (PDFAnnotationDataItem pdfSigAppearance : pdfAnnotDataItems) {
			if (Platform.isNotEmpty(pdfSigAppearance.getPdfSigPositionInFormField()) && !pdfSigAppearance.getIsVirtualFormField()) {
				throw new FormatException("Cannot create simple signature on document because it uses a formfield for position which is not allowed.");
			}
			signer.createSignatureField(pdfSigAppearance, true);
			signer.createAppearance(pdfSigAppearance);
			signer.prepareFields(pdfSigAppearance);
			signer.setSignatureDate(signingTimeSharedGlobal);
			signer.registerSignature(pdfSigAppearance);
			signer.createAnnotation(pdfSigAppearance, signingTimeSharedGlobal, sigIdx++, false);
		}
	}

	/**
	 * Prefix the location label to the given text if labels are enabled.
	 * @param pdfSigAppearance Appearance config data item.
	 * @param str The text.
	 * @return The expanded string.
	 */
	private final String labelText(PDFAnnotationDataItem pdfSigAppearance, String str) {
		if (!Platform.isEmpty(str)) {
			String text = str;
			if (pdfSigAppearance.isPdfSigAnnotLabels()) {
				String languageCode = pdfSigAppearance.getLanguageCode();
				text = Messages.getText(languageCode, 10120002) + " " + text;
			}
			return text;
		}
		return str;
	}

	/**
	 * Get the formatted signing date and time, optionally with label.
	 * @param pdfSigAppearance The Appearance configuration.
	 * @param sigDate The applied signature date.
	 * @return The date/time string.
	 */
	private final String dateText(PDFAnnotationDataItem pdfSigAppearance, Date sigDate) {

		int sigTimeTextFormat = 10120044;
		if (pdfSigAppearance.getPdfSigShowDate() && pdfSigAppearance.getPdfSigShowTime()) {
			sigTimeTextFormat = 10120044;
		} else if (pdfSigAppearance.getPdfSigShowDate()) {
			sigTimeTextFormat = 10120045;
		} else if (pdfSigAppearance.getPdfSigShowTime()) {
			sigTimeTextFormat = 10120046;
		}

		String languageCode = pdfSigAppearance.getLanguageCode();
		String str = new SimpleDateFormat(Messages.getText(languageCode, sigTimeTextFormat)).format(sigDate);
		if (pdfSigAppearance.isPdfSigAnnotLabels()) {
			str = Messages.getText(languageCode, 10120039) + ": " + str;
		}
		return str;
	}


	/**
	 * Contact info text with optional procuration addition and label.
	 * @param pdfSigAppearance The PDF signature appearance configuration data item.
	 * @param str Any string.
	 * @return The new string.
	 */
	private final String contactText(PDFAnnotationDataItem pdfSigAppearance, String str) {
		if (pdfSigAppearance.getPdfSigShowContactInfo() && !Platform.isEmpty(str)) {
			String text = str;
			if (!Platform.isEmpty(pdfSigAppearance.getProcurationSignerNameAddition())) {
				text = pdfSigAppearance.getProcurationSignerNameAddition() + " " + text;
			}
			if (pdfSigAppearance.isPdfSigAnnotLabels()) {
				String languageCode = pdfSigAppearance.getLanguageCode();
				text = Messages.getText(languageCode, 10120038) + ": " + text;
			}
			return text;
		}
		return str;
	}

	/** Compute the transformation of the annotation for a rotated page.
	 * @param pdfBase The rotated page.
	 * @param annotPlacement Annotation placement; its coordinates are updated.
	 * @param matrix Transformation matrix to be filled.
	 * @param bbox Bounding box to be filled.
	 */
	private final void computeRotation(PdfPage pdfBase, AnnotationPlacement annotPlacement,
			PdfArray matrix, PdfArray bbox) {

		int rotation = pdfBase.getRotation();
		if (rotation == 0) return;

		int rotPdf = Math.abs(rotation) % 360;
		double angle = -Math.toRadians(rotation);

		// origin of the rotated coordinate system
		double vecX = 0.0;
		double vecY = 0.0;
		switch (rotPdf) {
		case 90:
			vecX = 0.0;
			vecY = pdfBase.getMediaWidth();
			break;
		case 180:
			vecX = pdfBase.getMediaWidth();
			vecY = pdfBase.getMediaHeight();
			break;
		case 270:
			vecX = pdfBase.getMediaHeight();
			vecY = 0.0;
			break;
		default:
			break;
		}

		DecimalFormat df = new DecimalFormat("#.########");
		double sin = Double.parseDouble(df.format(Math.sin(angle)));
		double cos = Double.parseDouble(df.format(Math.cos(angle)));

		double llx = annotPlacement.getLlx() - vecX;
		double lly = annotPlacement.getLly() - vecY;
		double urx = annotPlacement.getUrx() - vecX;
		double ury = annotPlacement.getUry() - vecY;
		double llxRot = cos * llx + sin * lly;
		double llyRot = cos * lly - sin * llx;
		double urxRot = cos * urx + sin * ury;
		double uryRot = cos * ury - sin * urx;

		matrix.addDoubles(cos, -sin, sin, cos);
		matrix.add(PdfNumber.ZERO);
		matrix.add(PdfNumber.ZERO);

		annotPlacement.setCoordinates((float) llxRot, (float) llyRot, (float) urxRot, (float) uryRot);

		if (rotPdf != 90 && rotPdf != 270) bbox.addInts(new int[] { 0, 0, annotPlacement.getWidth(), annotPlacement.getHeight() });
		else bbox.addInts(new int[] { 0, 0, annotPlacement.getHeight(), annotPlacement.getWidth() });
	}

	/** Write the given objects as an incremental update with a new xref section (table or stream) and trailer.
	 * @param objectMap Map of new PDF indirect objects.
	 * @param trailerObj Previous trailer whose Info, ID and Encrypt entries are taken over.
	 * @param catalogRef Reference to the document catalog.
	 * @param startOffset Byte offset of the update within the document.
	 * @param prevOffset Byte offset of the previous xref section (only written if greater than 0).
	 * @param brandNew Unused.
	 * @return The update bytes.
	 * @throws ParseException In case the objects cannot be written.
	 * @throws IOException
	 */
	final byte[] writeUpdate(HashMap<Integer, PdfIndirectObject> objectMap, PdfDictionary trailerObj, PdfReference catalogRef, int startOffset, int prevOffset, boolean brandNew) throws IOException, ParseException {

		ArrayList<Integer> objects = new ArrayList<>(objectMap.keySet());
		Collections.sort(objects);

		// First write available objects to output stream
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Map<Integer, Integer> objPos = new LinkedHashMap<>();
		int pos = startOffset;
		for (Integer num : objects) {
			PdfIndirectObject obj = objectMap.get(num);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			obj.writeTo(bao, getEncryption());
			byte[] b = bao.toByteArray();
			outputStream.write(b);
			objPos.put(obj.getObjectNumber(), pos);
			pos += b.length;
		}

		PdfIndirectObject xrefStm = null;
		List<Integer> objs = new ArrayList<>(objPos.keySet());
		Collections.sort(objs);
		int maxObjectNumber = 0;
		PdfDictionary newTrailer;

		if (this.xrefStream) {
			PdfDictionary xrefStmDict = new PdfDictionary(this);
			xrefStmDict.put("Type", new PdfName("/XRef"));
			PdfArray wArray = new PdfArray();
			wArray.add(PdfNumber.ONE);
			wArray.add(PdfNumber.FOUR);
			wArray.add(PdfNumber.ONE);
			xrefStmDict.put("W", wArray);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PdfArray indexArray = new PdfArray();
			for (Integer num : objs) {
				Integer offset = objPos.get(num);
				PdfIndirectObject obj = objectMap.get(num);
				indexArray.add(new PdfNumber(obj.getObjectNumber()));
				indexArray.add(PdfNumber.ONE);
				baos.write(1);
				baos.write(ArrayUtil.intToBytes(offset.intValue()));

				int generation = obj.getGenerationNumber();
				if (generation > 255) throw new ParseException("generation number too big: " + generation,0);
				baos.write(generation);
			}
			// also add xref object itself
			addObject(xrefStmDict);
			xrefStm = new PdfIndirectObject(xrefStmDict, xrefStmDict.getObjectNumber(), xrefStmDict.getGenerationNumber());
			baos.write(1);
			baos.write(ArrayUtil.fitToLength(ArrayUtil.intToBytes(pos), 4));
			baos.write(0);
			xrefStmDict.setStreamWithChecks(baos.toByteArray(), true, false);

			indexArray.add(new PdfNumber(xrefStm.getObjectNumber()));
			indexArray.add(PdfNumber.ONE);
			xrefStmDict.put("Index", indexArray);
			newTrailer = xrefStmDict;
		}
		else {
			outputStream.write("xref\n".getBytes(StandardCharsets.ISO_8859_1));

			DecimalFormat df = new DecimalFormat("0000000000");
			DecimalFormat df2 = new DecimalFormat("00000");
			StringBuilder prefix = new StringBuilder();
			StringBuilder rawXrefEntries = new StringBuilder();

			// one free entry with generation number 65535
			prefix.append("0 1 \r\n");
			prefix.append("0000000000 65535 f\r\n");

			int size = objs.size();
			int i = 0;
			while (i < size) {
				Integer objNum = objs.get(i++);
				Integer offset = objPos.get(objNum);
				PdfIndirectObject obj = objectMap.get(objNum);
				int recLength = 1;
				int firstObjNum = obj.getObjectNumber();
				rawXrefEntries.append(df.format(offset));
				rawXrefEntries.append(" ");
				rawXrefEntries.append(df2.format(obj.getGenerationNumber()));
				rawXrefEntries.append(" n\r\n");
				// collect consecutive object numbers into one subsection
				for (boolean end = i == size; !end && objs.get(i).intValue() == objNum.intValue() + 1; end = i == size) {
					objNum = objs.get(i++);
					Integer nextOffset = objPos.get(objNum);
					obj = objectMap.get(objNum);
					recLength++;
					rawXrefEntries.append(df.format(nextOffset));
					rawXrefEntries.append(" ");
					rawXrefEntries.append(df2.format(obj.getGenerationNumber()));
					rawXrefEntries.append(" n\r\n");
				}
				prefix.append(firstObjNum).append(" ").append(recLength).append("\r\n");
				prefix.append(rawXrefEntries);
				rawXrefEntries.setLength(0);
				if (obj.getObjectNumber() > maxObjectNumber) maxObjectNumber = obj.getObjectNumber();
			}
			outputStream.write(prefix.toString().getBytes(StandardCharsets.ISO_8859_1));
			outputStream.write("trailer\n".getBytes(StandardCharsets.ISO_8859_1));
			newTrailer = new PdfDictionary(this);
		}

		newTrailer.put("Root", catalogRef);

		if (trailerObj.get("Info") != null)
			newTrailer.put("Info", trailerObj.get("Info"));
		if (trailerObj.get("ID") != null)
			newTrailer.put("ID", trailerObj.get("ID"));

		if (hasEncryptDict() && trailerObj.get("Encrypt") != null)
			newTrailer.put("Encrypt", trailerObj.get("Encrypt"));

		if (prevOffset > 0) newTrailer.put("Prev", new PdfNumber(prevOffset));

		if (this.xrefStream && xrefStm != null) {
			newTrailer.put("Size", new PdfNumber(this.nextObjNum));
			xrefStm.writeTo(outputStream, null);
		}
		else {
			newTrailer.put("Size", new PdfNumber(maxObjectNumber + 1));
			newTrailer.writeTo(outputStream);
		}

		outputStream.write("\nstartxref\n".getBytes(StandardCharsets.ISO_8859_1));
		outputStream.write(Integer.toString(pos).getBytes(StandardCharsets.ISO_8859_1));
		outputStream.write("\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
		return outputStream.toByteArray();
	}


	/** Complete signing process of single update.
	 * @param estimatedSignature The estimated size the created signature will have.
	 * @param signingTime A time shared by all signatures of the update.
	 * @param pdfAnnotDataItem Annotation data items for endorsement signatures and the regular signature.
	 * @param securitySettings Signature settings passed to the signer.
	 * @param embedAtLastSignature Flag passed to the signer together with the security settings.
	 * @param signerCerts Certificates to be stored in a DSS. Only if a document time stamp is requested.
	 * @param ocspResp OCSP responses to be stored in a DSS. Only if a document time stamp is requested.
	 * @param timeStampRequest True for a document time stamp, false for a signature.
	 * @return The PDF bytes covered by the byte range.
	 * @throws ParseException The PDF cannot be parsed.
	 * @throws IOException Some I/O operation to PDF failed.
	 * @throws FormatException Thrown by the signing operation.
	 */
	private final byte[] signAndWrite(int estimatedSignature, Date signingTime, PDFAnnotationDataItem[] pdfAnnotDataItem, SecuritySettings[] securitySettings, boolean embedAtLastSignature,
			CertificateData[] signerCerts, OcspResponse[] ocspResp, boolean timeStampRequest)
					throws ParseException, IOException, FormatException {

		// Create an annotation data item if none was given
		if (ArrayUtil.lengthOf(pdfAnnotDataItem) < 1) {
			pdfAnnotDataItem = new PDFAnnotationDataItem[] { new PDFAnnotationDataItem() };
		}
		for (PDFAnnotationDataItem item : pdfAnnotDataItem) {
			LogFormatter.debug("PDF Sig annot item: endorsement="+item.getIsEndorsement());
			LogFormatter.debug("PDF Sig annot item: initials="+item.getIsInitials());
			LogFormatter.debug("PDF Sig annot item: display="+item.getPdfDisplayAnnotation());
			LogFormatter.debug("PDF Sig annot item: position="+item.getPdfSigPosition());
			LogFormatter.debug("PDF Sig annot item: position array="+ArrayUtil.intsToString(item.getPdfSigPositionArray()));
			LogFormatter.debug("PDF Sig annot item: formfield="+item.getPdfSigPositionInFormField());
			LogFormatter.debug("PDF Sig annot item: outline="+item.getPdfSigPositionInOutlineName());
			LogFormatter.debug("PDF Sig annot item: width="+item.getPdfSigWidth());
			LogFormatter.debug("PDF Sig annot item: height="+item.getPdfSigHeight());
			LogFormatter.debug("PDF Sig annot item: padding="+item.getPdfSigPadding());
			LogFormatter.debug("PDF Sig annot item: padding left="+item.getPaddingLeft());
			LogFormatter.debug("PDF Sig annot item: padding top="+item.getPaddingTop());
			LogFormatter.debug("PDF Sig annot item: padding right="+item.getPaddingRight());
			LogFormatter.debug("PDF Sig annot item: padding bottom="+item.getPaddingBottom());
			LogFormatter.debug("PDF Sig annot item: font size="+item.getPdfSigFontSize());
			LogFormatter.debug("PDF Sig annot item: font color="+ArrayUtil.floatsToString(item.getPdfSigFontColor()));
			LogFormatter.debug("PDF Sig annot item: transparency="+item.getPdfTransparentBackground());
			LogFormatter.debug("PDF Sig annot item: bg color="+ArrayUtil.floatsToString(item.getPdfSigBackgroundColor()));
			LogFormatter.debug("PDF Sig annot item: sig bg image="+item.getPdfSigBackgroundImage());
			LogFormatter.debug("PDF Sig annot item: sig bg image text overlay="+item.isPdfSigBackgroundImageTextOverlay());
			LogFormatter.debug("PDF Sig annot item: sig signer image="+item.getPdfSigUserSignatureImage());
			LogFormatter.debug("PDF Sig annot item: sig signer image as bg="+item.isPdfSigUserSignatureImageAsBackgroundImage());
			LogFormatter.debug("PDF Sig annot item: show signer icon="+item.isPdfShowSignerIcon());
			LogFormatter.debug("PDF Sig annot item: show signer icon height="+item.isPdfShowSignerIconAsHighAsAnnotation());
			LogFormatter.debug("PDF Sig annot item: signer icon="+item.getPdfSignatureSignerIcon());
			LogFormatter.debug("PDF Sig annot item: contactinfo string="+item.getPdfSigContactInfo());
			LogFormatter.debug("PDF Sig annot item: user initial string="+item.getPdfSigUserInitial());
			LogFormatter.debug("PDF Sig annot item: user procura name addition string="+item.getProcurationSignerNameAddition());
			LogFormatter.debug("PDF Sig annot item: description string="+item.getPdfSigDescription());
			LogFormatter.debug("PDF Sig annot item: location string="+item.getPdfSigLocation());
			LogFormatter.debug("PDF Sig annot item: reason string="+item.getPdfSigReason());
			LogFormatter.debug("PDF Sig annot item: show date="+item.getPdfSigShowDate());
			LogFormatter.debug("PDF Sig annot item: show time="+item.getPdfSigShowTime());
			LogFormatter.debug("PDF Sig annot item: show contactinfo="+item.getPdfSigShowContactInfo());
			LogFormatter.debug("PDF Sig annot item: signature info keys="+ArrayUtil.objectsToString(item.getSignatureInfoKeys()));
			LogFormatter.debug("PDF Sig annot item: signature info values="+ArrayUtil.objectsToString(item.getSignatureInfoValues()));
		}

		// filter only regular signature item for later update
		PDFAnnotationDataItem pdfAnnotDataItemSig = null;
		List<PDFAnnotationDataItem> endorsementSigs = new ArrayList<>(pdfAnnotDataItem.length);

		for (PDFAnnotationDataItem item : pdfAnnotDataItem) {
			if (!item.getIsEndorsement() && !item.getIsInitials() && !item.getIsAnnotationOnly()) {
				if (pdfAnnotDataItemSig != null) {
					LogFormatter.warning("More than one PDF annotation data item for a signature is specified. Will add the found annotation data item to list of endorsement signatures.");
					if (item.getPdfDisplayAnnotation()) endorsementSigs.add(item);
				}
				else pdfAnnotDataItemSig = item;
			}
			else {
				endorsementSigs.add(item);
			}
		}

		PdfUpdate update = new PdfUpdate(this);

		// Insert endorsement signatures first
		PdfSigner signer = new PdfSigner(this, update);
		signer.setSecuritySettings(securitySettings, embedAtLastSignature);
		signer.setSigningTime(signingTime, true);

		if (!endorsementSigs.isEmpty()) applySignatures(signer, update, endorsementSigs, signingTime);

		// Only append the update, if no regular signature shall be applied
		if (pdfAnnotDataItemSig == null) {
			byte[] docBytes = this.pdfBytes;
			byte[] updateBytes = update.toBytes(docBytes.length);
			byte[] bytes = new byte[docBytes.length + updateBytes.length];
			System.arraycopy(docBytes, 0, bytes, 0, docBytes.length);
			System.arraycopy(updateBytes, 0, bytes, docBytes.length, updateBytes.length);
			this.pdfBytes = bytes;
			return bytes;
		}

		signer.setAnnotationDataItem(pdfAnnotDataItemSig);
		signer.createSignatureField(pdfAnnotDataItemSig, true);
		signer.createAppearance(pdfAnnotDataItemSig);
		if (!timeStampRequest) signer.setSignatureDate(signingTime);
		signer.addLock(pdfAnnotDataItemSig);
		signer.prepareFields(pdfAnnotDataItemSig);
		signer.createAnnotation(pdfAnnotDataItemSig, signingTime, 0, true);
		signer.addSignatureDictionary(pdfAnnotDataItemSig);

		// For a document time stamp add a Document Security Store (DSS) with the given certificates and OCSP responses
		if (timeStampRequest) {
			addValidationInfo(signerCerts, ocspResp, update);
		}
		else signer.registerSignature(pdfAnnotDataItemSig);

		int addSize = 0;
		for (PDFAnnotationDataItem item : pdfAnnotDataItem) {
			addSize += item.getEstimatedAnnotSize();
		}

		PdfDictionary sig = signer.getSignatureDictionary();
		byte[] docBytes = this.pdfBytes;

		// An EOL symbol is required at the end of the document.
		if (docBytes[docBytes.length - 1] != 0x0a && docBytes[docBytes.length - 1] != 0x0d) {
			byte[] b = new byte[docBytes.length + 1];
			System.arraycopy(docBytes, 0, b, 0, docBytes.length);
			b[b.length - 1] = 0x0d;
			docBytes = b;
		}

		LogFormatter.debug("Will insert a gap of "+estimatedSignature+" bytes length in the PDF document to insert the created signature eventually.");
		byte[] placeholderBytes = new byte[estimatedSignature];
		Arrays.fill(placeholderBytes, (byte) 0x01);

		sig.put("Contents", new PdfBytes(placeholderBytes));
		int off = docBytes.length + estimatedSignature + addSize;
		PdfArray pdfByteRange = new PdfArray(new int[] { 0, off, off, off });
		pdfByteRange.setMinWidth(10);
		sig.put("ByteRange", pdfByteRange);
		byte[] pdfByteRangeData = pdfByteRange.toBytes();

		sig.put("SubFilter", new PdfName("/"+(timeStampRequest ? "ETSI.RFC3161" : "ETSI.CAdES.detached")));
		sig.put("Filter", new PdfName("/Adobe.PPKLite"));
		sig.put("Type", new PdfName(timeStampRequest ? "/DocTimeStamp" : "/Sig"));
		PdfDictionary dict = new PdfDictionary(this);
		sig.put("Prop_Build", dict);
		PdfDictionary appDict = new PdfDictionary(this);
		dict.put("App", appDict);
		appDict.put("Name", new PdfName("/ExampleVendor"));
		appDict.put("REx", new PdfTextString(Producer.getVersion().getBytes(StandardCharsets.ISO_8859_1)));

		if (signatureDicts == null) {
			signatureDicts = new ArrayList<>();
		}
		signatureDicts.add(sig);

		byte[] updateBytes = update.toBytes(docBytes.length);

		long t1 = System.currentTimeMillis();

		// Search for hex encoded placeholder signature
		int sigPos = ArrayUtil.indexOf(HexUtil.toHex(placeholderBytes).getBytes(StandardCharsets.UTF_8), updateBytes);
		if (0 > sigPos) {
			throw new ParseException("Signature field disappeared from PDF.", 0);
		}
		sigContentsStart = sigPos - 1 + docBytes.length;
		sigContentsEnd = sigPos + 2 * estimatedSignature + 1 + docBytes.length;
		sigTrailingBytes = updateBytes.length - sigPos - 2 * estimatedSignature - 1;

		// Replace the preliminary ByteRange values
		byte[] byteRangeEntry = ArrayUtil.concat(BYTE_RANGE_KEYWORD, pdfByteRangeData);
		int valueOffset = BYTE_RANGE_KEYWORD.length + 1;
		int rangePos = ArrayUtil.indexOf(byteRangeEntry, updateBytes);
		if (0 > rangePos) {
			throw new ParseException("ByteRange field disappeared from PDF.", 0);
		}
		int rangeEnd = ArrayUtil.indexOfFrom(BYTE_RANGE_END, updateBytes, rangePos);
		if (0 > rangeEnd) {
			throw new ParseException("ByteRange end disappeared from PDF.", 0);
		}

		String byteRangeString = "0 " + sigContentsStart + " " + sigContentsEnd + " " + sigTrailingBytes;
		int extra = rangeEnd - rangePos - valueOffset - byteRangeString.length();
		if (extra > 0) {
			char[] add = new char[extra];
			Arrays.fill(add, ' ');
			byteRangeString = byteRangeString + new String(add);
		}
		byte[] byteRangeBytes = byteRangeString.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(byteRangeBytes, 0, updateBytes, rangePos + valueOffset, byteRangeBytes.length);

		// Complete the document
		byte[] bytes = new byte[docBytes.length + updateBytes.length];
		System.arraycopy(docBytes, 0, bytes, 0, docBytes.length);
		System.arraycopy(updateBytes, 0, bytes, docBytes.length, updateBytes.length);
		this.pdfBytes = bytes;

		LogFormatter.debug("Adding new objects to PDF document took "+(System.currentTimeMillis()-t1)+"ms. PDF document now has size "+this.pdfBytes.length+" bytes.");

		// Return the PDF bytes covered by the byte range
		byte[] signedBytes = new byte[this.sigContentsStart+this.sigTrailingBytes];
		System.arraycopy(bytes, 0, signedBytes, 0, this.sigContentsStart);
		System.arraycopy(bytes, this.sigContentsEnd, signedBytes, this.sigContentsStart, this.sigTrailingBytes);
		return signedBytes;
	}


	/** Add a signature to the document.
	 * @param estimatedSignature The estimated size the created signature will have.
	 * @param signingTime A time shared by all signatures of the update.
	 * @param pdfAnnotDataItem Annotation data items for endorsement signatures and the regular signature.
	 * @param securitySettings Signature settings passed to the signer.
	 * @param embedAtLastSignature Flag passed to the signer together with the security settings.
	 * @return The PDF bytes covered by the byte range.
	 * @throws ParseException The PDF cannot be parsed.
	 * @throws IOException Some I/O operation to PDF failed.
	 * @throws FormatException Thrown by the signing operation.
	 */
	public byte[] sign(int estimatedSignature, Date signingTime, PDFAnnotationDataItem[] pdfAnnotDataItem, SecuritySettings[] securitySettings, boolean embedAtLastSignature) throws ParseException, IOException, FormatException {
		return this.signAndWrite(estimatedSignature, signingTime, pdfAnnotDataItem, securitySettings, embedAtLastSignature, null, null, false);
	}


	/** Add a document time stamp with an invisible annotation.
	 * @param estimatedSignature The estimated size the created time stamp will have.
	 * @param signerCerts Certificates to be stored in a DSS.
	 * @param ocspResp OCSP responses to be stored in a DSS.
	 * @param securitySettings Signature settings passed to the signer.
	 * @param embedAtLastSignature Flag passed to the signer together with the security settings.
	 * @return The PDF bytes covered by the byte range.
	 * @throws ParseException The PDF cannot be parsed.
	 * @throws IOException Some I/O operation to PDF failed.
	 * @throws FormatException Thrown by the signing operation.
	 */
	public byte[] addDocumentTimeStamp(int estimatedSignature, CertificateData[] signerCerts, OcspResponse[] ocspResp, SecuritySettings[] securitySettings, boolean embedAtLastSignature) throws ParseException, IOException, FormatException {
		Date signingTime = new Date();
		boolean timeStampRequest = true;
		PDFAnnotationDataItem[] items = { new PDFAnnotationDataItem() };
		items[0].setPdfDisplayAnnotation(false);
		return this.signAndWrite(estimatedSignature, signingTime, items, securitySettings, embedAtLastSignature, signerCerts, ocspResp, timeStampRequest);
	}

	/**
	 * Insert the created signature into the gap of this PDF document.
	 * @param bytes The created signature to be written.
	 * @throws ParseException
	 */
	public void setSignature(byte[] bytes) throws ParseException {
		insertSignature(this.pdfBytes, bytes, this.sigContentsStart, this.sigContentsEnd);
	}


	/**
	 * Insert the final signature inside the PDF document.
	 * @param pdfBytes The PDF bytes (currently without real signature).
	 * @param signature The created signature bytes.
	 * @param sigStart Start byte of signature location.
	 * @param sigEnd End byte of signature location.
	 * @throws ParseException The gap is too short for the signature.
	 */
	public static void insertSignature(byte[] pdfBytes, byte[] signature, int sigStart, int sigEnd) throws ParseException {
		if (null == signature) throw new NullPointerException("The signature to insert into the PDF is null.");
		long t1 = System.currentTimeMillis();
		int len = sigEnd - sigStart;
		String formatSignature = HexUtil.toHex(signature);
		if (formatSignature.length() > len-2) {
			throw new ParseException("Gap too short to insert signature: "+len+" < " + formatSignature.length(), 0);
		}
		StringBuilder sb = new StringBuilder("<");
		sb.append(formatSignature);
		char[] extra = new char[len-2-formatSignature.length()];
		Arrays.fill(extra, '0');
		sb.append(extra);
		sb.append(">");
		byte[] replace = sb.toString().getBytes(StandardCharsets.UTF_8);
		System.arraycopy(replace, 0, pdfBytes, sigStart, replace.length);
		LogFormatter.debug("Inserting the signature took "+(System.currentTimeMillis()-t1)+"ms. PDF document now has size "+pdfBytes.length+" bytes.");
	}


	public void appendValidationInfo(CertificateData[] certificates, OcspResponse[] ocspResp) throws ParseException, IOException, FormatException {
		PdfUpdate update = new PdfUpdate(this);
		update.setAnnotationDataItem(null);
		addValidationInfo(certificates, ocspResp, update);
		update.finish();
		this.pdfBytes = update.getDocumentBytes();

		this.xrefTable.clear();
		this.xrefEntries.clear();
		this.objectCache.clear();
		this.pages.clear();

		// Reload document
		parseDocument();
	}


	private final void addValidationInfo(CertificateData[] certificates, OcspResponse[] ocspResp, PdfUpdate update) throws ParseException {
		// Document Security Store (DSS) extension
		PdfDictionary dssDict = new PdfDictionary(this);
		dssDict.put("Type", new PdfName("/DSS"));

		PdfIndirectObject dssRef = update.addObject(dssDict, true);
		update.getCatalog().put("DSS", new PdfReference(dssRef));

		// Add signer certs
		if (null != certificates && certificates.length > 0) {
			PdfArray array = new PdfArray();
			dssDict.put("Certs", array);

			for (CertificateData cert : certificates) {
				PdfDictionary stm = new PdfDictionary(this);
				PdfIndirectObject stmRef = update.addObject(stm, true);
				byte[] data = cert.getEncoded();
				stm.put("Length", new PdfNumber(data.length));
				stm.setStream(data, false);
				array.add(new PdfReference(stmRef));
			}
		}

		// Add OCSP responses
		if (null != ocspResp && ocspResp.length > 0) {
			PdfArray array = new PdfArray();
			dssDict.put("OCSPs", array);

			for (OcspResponse resp : ocspResp) {
				PdfDictionary stm = new PdfDictionary(this);
				PdfIndirectObject stmRef = update.addObject(stm, true);
				byte[] data = resp.getEncoded();
				stm.put("Length", new PdfNumber(data.length));
				stm.setStream(data, false);
				array.add(new PdfReference(stmRef));
			}
		}
	}

	/**
	 * Returns the PDF object with the given number, using and updating the object cache.
	 * @param objectNumber The number of the PDF object to be read from the PDF file.
	 * @return Object of given <code>objectNumber</code>.
	 * @throws ParseException If the desired object is not found or parsing error occurred.
	 */
	public PdfValue fetchObject(int objectNumber) throws ParseException {
		return getObject(objectNumber, true);
	}


	/**
	 * Returns the PDF object with number given by <code>objectNumber</code> from this PDF file.
	 * The object is taken from the object cache, from an object stream or directly from the PDF file.
	 * @param objectNumber The number of the PDF object to be read from the PDF file.
	 * @param useCache Update the cache when reading the PDF object.
	 * @return Object of given <code>objectNumber</code>.
	 * @throws ParseException If the desired object is not found or parsing error occurred.
	 */
	public PdfValue getObject(int objectNumber, boolean useCache) throws ParseException {
		PdfIndirectObject indirectObj = loadObject(objectNumber, useCache);
		if (indirectObj != null) return indirectObj.getValue();
		return null;
	}


	/**
	 * Loads an indirect object.
	 * @param objectNumber Object number.
	 * @param useCache Whether to update the cache or not.
	 * @return Indirect object.
	 * @throws ParseException If the desired object is not found or parsing error occurred.
	 */
	private final PdfIndirectObject loadObject(int objectNumber, boolean useCache) throws ParseException {
		PdfIndirectObject indirectObj = this.objectCache.get(objectNumber);

		if (null == indirectObj) {
			indirectObj = readObject(objectNumber, xrefEntries.get(Integer.valueOf(objectNumber)), useCache);
		}
		if (null == indirectObj) {
			throw new ParseException("Referenced object " + objectNumber + " not found in PDF body.", 0);
		}
		return indirectObj;
	}


	/**
	 * Read object with the given object number using its xref entry.
	 * @param objectNumber The object number of the object to be read.
	 * @param xrefEntry xref entry of given object number (may be <code>null</code> if no entry exists).
	 * @param useCache Update object cache while reading object.
	 * @return The indirect object or <code>null</code> if the xref offset is invalid.
	 * @throws ParseException If the xref entry is missing or a parsing error occurred.
	 */
	final PdfIndirectObject readObject(int objectNumber, XrefEntry xrefEntry, boolean useCache) throws ParseException {

		if (xrefEntry == null) {
			throw new ParseException("Offset of referenced PDF object " + objectNumber + " is unknown.", 0);
		}

		if (xrefEntry.isFree()) {
			return new PdfIndirectObject(null);
		}
		if (xrefEntry.isCompressed()) {
			PdfIndirectObject iobj = parseObjectStream((PdfDictionary) fetchObject(xrefEntry.getStreamObjectNumber()), xrefEntry.getIndexInStream());
			if (useCache) this.objectCache.put(iobj.getObjectNumber(), iobj);
			return iobj;
		}
		//uncompressed object
		int offset = xrefEntry.getOffset();
		if (offset > 0) {
			PdfIndirectObject pdfObj = PdfIndirectObject.parse(new ByteInput(this.pdfBytes, offset, this.pdfBytes.length - offset), this, hasEncryptDict());
			if (useCache) objectCache.put(objectNumber, pdfObj);
			return pdfObj;
		}
		LogFormatter.warning("Referenced PDF object " + objectNumber + " has invalid xref-offset 0000000000.");
		return null;
	}


	/**
	 * Removes the object with the given object number from the object cache.
	 * @param objectNr Object number.
	 */
	public void removeFromCache(int objectNr) {
		objectCache.remove(Integer.valueOf(objectNr));
	}


	/** Write one subsection of a cross reference table.
	 * @param outputStream The stream to write to.
	 * @param firstObjNum The first number of the subsection.
	 * @param recLength The number of objects in this subsection.
	 * @param entries The entries of this subsection.
	 * @throws IOException General IO exception.
	 */
	private final void writeXrefSection(OutputStream outputStream, int firstObjNum, int recLength, StringBuilder entries) throws IOException {
		outputStream.write((firstObjNum + " " + recLength + "\n").getBytes(StandardCharsets.ISO_8859_1));
		outputStream.write(entries.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Returns the byte array that represents this document.
	 * @return The bytes.
	 */
	public byte[] getBytes() {
		return this.pdfBytes;
	}

	/**
	 * Returns the serialized document.
	 * @return The byte array that represents this document.
	 */
	public byte[] toBytes() throws ParseException, IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		write(byteArrayOutputStream);
		return byteArrayOutputStream.toByteArray();
	}


	/** Serialize this document to an output stream.
	 * @param outputStream The output stream to write to.
	 * @throws IOException General I/O error.
	 * @throws ParseException Parsing error while serializing object to bytes.
	 */
	public void write(OutputStream outputStream) throws IOException, ParseException {
		if (this.pdfBytes != null) outputStream.write(this.pdfBytes);
		else {
			if (xrefEntries.size() != objectCache.size()) loadAllObjects();
			writeFull(outputStream, this.version, objectCache, xrefTable.getTrailer());
		}
	}

	private final void writeFull(OutputStream outputStream, String vers,
			HashMap<Integer, PdfIndirectObject> objectMap, PdfDictionary trailerObj) throws IOException, ParseException {

		// Write header first
		outputStream.write(("%PDF-" + vers + "\n").getBytes(StandardCharsets.ISO_8859_1));
		// binary characters as the second line, so that the file is treated as a binary file
		byte[] binaryMarker = new byte[] { '%', (byte) 0xe2, (byte) 0xe3, (byte) 0xab, (byte) 0xde, (byte) 0xca, '\n' };
		outputStream.write(binaryMarker);

		// Then all objects
		ArrayList<Integer> numAry = new ArrayList<>(objectMap.keySet());
		Collections.sort(numAry);
		Iterator<Integer> iter = numAry.iterator();

		HashMap<Integer, Integer> objPos = new HashMap<>();
		int pos = 6 + vers.length() + binaryMarker.length;
		while (iter.hasNext()) {
			PdfIndirectObject obj = objectMap.get(iter.next());
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			obj.writeTo(bao, null);
			byte[] b = bao.toByteArray();
			outputStream.write(b);
			objPos.put(obj.getObjectNumber(), pos);
			pos += b.length;
		}

		DecimalFormat df = new DecimalFormat("0000000000");
		DecimalFormat df2 = new DecimalFormat("00000");
		StringBuilder prefix = new StringBuilder();
		prefix.append("0000000000 65535 f\r\n");
		int recLength = 1;
		int nextNum = 1;
		int firstObjNum = 0;
		int maxObjectNumber = 0;
		int xrefPosition = pos;

		outputStream.write("xref\n".getBytes(StandardCharsets.ISO_8859_1));
		ArrayList<Integer> objList = new ArrayList<>(objPos.keySet());
		Collections.sort(objList);

		for (Integer objNum : objList) {
			Integer offset = objPos.get(objNum);
			PdfIndirectObject obj = objectMap.get(objNum);
			if (null == obj) throw new ParseException("No PDF object found in list with number " + objNum, 0);

			// Fill gaps with free entries
			while (objNum.intValue() != nextNum) {
				prefix.append("0000000000 65535 f\r\n");
				nextNum++;
				recLength++;
			}

			prefix.append(df.format(offset));
			prefix.append(" ");
			prefix.append(df2.format(obj.getGenerationNumber()));
			prefix.append(" n\r\n");

			if (obj.getObjectNumber() > maxObjectNumber) maxObjectNumber = obj.getObjectNumber();
			nextNum++;
			recLength++;
		}

		writeXrefSection(outputStream, firstObjNum, recLength, prefix);

		outputStream.write("trailer\n".getBytes(StandardCharsets.ISO_8859_1));

		// Set new size
		trailerObj.put("Size", new PdfNumber(maxObjectNumber + 1));

		// Remove prev
		trailerObj.remove("Prev");

		trailerObj.writeTo(outputStream);

		outputStream.write("\nstartxref\n".getBytes(StandardCharsets.ISO_8859_1));
		outputStream.write(Integer.toString(xrefPosition).getBytes(StandardCharsets.ISO_8859_1));
		outputStream.write("\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
	}


	/**
	 * Check if this PDF document is encrypted.
	 * @return <code>true</code> If an encryption handler exists and reports encryption.
	 */
	public boolean isEncrypted() {
		if (encryption == null) return false;
		return encryption.isEncrypted();
	}


	/**
	 * Getter for the encryption instance of this object.
	 * @return PDF encryption instance.
	 */
	public Encryption getEncryption() {
		return this.encryption;
	}


	/**
	 * Decrypt string or stream data of a PDF object.
	 * @param data Data to decrypt.
	 * @param objNum Object number.
	 * @param genNum Generation number.
	 * @return Decrypted data or the given data if no encryption handler exists.
	 * @throws ParseException In case decryption fails.
	 */
	public byte[] decrypt(byte[] data, int objNum, int genNum) throws ParseException {
		if (encryption == null) {
			LogFormatter.warning("Cannot decrypt stream or string data. No instance of PDFStream found.");
			return data;
		}
		return encryption.decrypt(data, objNum, genNum);
	}

	/**
	 * Encrypt string or stream data of a PDF object.
	 * @param data Data to encrypt.
	 * @param objNum Object number.
	 * @param genNum Generation number.
	 * @param packSignature Passed on to the encryption handler.
	 * @return Encrypted data or the given data if no encryption handler exists.
	 * @throws ParseException In case encryption fails.
	 */
	public byte[] encrypt(byte[] data, int objNum, int genNum, boolean packSignature) throws ParseException {
		if (encryption == null) {
			LogFormatter.warning("Cannot encrypt stream or string data. No instance of PDFStream found.");
			return data;
		}
		return encryption.encrypt(data, objNum, genNum, packSignature);
	}


	/**
	 * Test whether the document contains signatures.
	 * @return True if document has digital signatures.
	 */
	public boolean isSigned() {
		return getSignatureCount() > 0;
	}


	/**
	 * Test whether a document encryption dictionary object was present.
	 * @return The encryption state of the document.
	 */
	public boolean hasEncryptDict() {
		return this.encryptDict != null;
	}


	/**
	 * Test whether the document is linearized or not.
	 * @return <code>true</code> If the PDF document is linearized.
	 */
	public boolean isLinearized() {
		return this.linearized;
	}


	/**
	 * Set all references to <code>null</code>, clear all maps and lists, set <code>bytes</code> to <code>null</code>.
	 * Do not use this object from now on!
	 */
	public void dispose() {
		clear(true);
	}


	/**
	 * Set all references to <code>null</code>, clear all maps and lists and set <code>bytes</code> to <code>null</code>.
	 * @param bodyToo Passed on when clearing the cached dictionaries.
	 */
	public void clear(boolean bodyToo) {
		long t1 = System.currentTimeMillis();
		this.catalog = null;
		this.resourcesDict = null;
		this.encryptDict = null;
		this.firstPageDict = null;

		// Clear object cache and all cached objects
		for (PdfIndirectObject indirObj : this.objectCache.values()) {
			PdfValue obj = indirObj.getValue();
			if (obj instanceof PdfDictionary) {
				((PdfDictionary)obj).clear(bodyToo);
				continue;
			}
			if (obj instanceof PdfArray) {
				((PdfArray)obj).clear();
			}
		}
		this.objectCache.clear();
		this.xrefEntries.clear();

		if (this.sigAnnotDicts != null) this.sigAnnotDicts.clear();
		if (this.signatureDicts != null) this.signatureDicts.clear();
		if (this.signatures != null) this.signatures.clear();
		// Reset page tree
		for (PdfObject obj : this.pages) {
			if (obj instanceof PdfPage) ((PdfPage)obj).release();
		}
		this.pages.clear();

		this.xrefTable.clear();
		this.trailerOrder.clear();
		this.loadedObjects.clear();

		for (PdfDictionary fontDict : this.fontMap.values())
			fontDict.clear(true);
		this.fontMap.clear();
		this.pdfBytes = null;
		long t2 = System.currentTimeMillis();
		LogFormatter.debug("Clearing of all resources used in the PDF document took "+(t2-t1)+"ms.");
	}


	@Override
	public Iterator<XrefSection> iterator() {
		return this.xrefTable.iterator();
	}

	public String getSourceName() {
		return this.sourceName;
	}

	public void setSourceName(String name) {
		this.sourceName = name;
	}
}
