package welroren.secsignersigg;

import java.util.Comparator;

/**
 * Orders signatures by revision, then by the end of their byte range.
 */
class SignatureOrder implements Comparator<Signature> {

	@Override
	public int compare(Signature a, Signature b) {
		if (a.revisionIndex != b.revisionIndex) return Integer.compare(a.revisionIndex, b.revisionIndex);
		return Long.compare((long) a.rangeStart2 + a.len2, (long) b.rangeStart2 + b.len2);
	}
}
