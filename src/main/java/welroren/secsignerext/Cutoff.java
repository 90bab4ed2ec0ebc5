package welroren.secsignerext;

import java.util.Date;

/**
 *Specific cutoff date for a set of bit lengths.
 */
class Cutoff implements Comparable<Cutoff> {

	private int bits, paramBits;

	private Date date;

	@Override
	public int compareTo ( Cutoff other ) {
		// Orders by date alone, so a TreeSet keeps at most one cutoff per date.
		return date.compareTo ( other.date );
	}

	public int getBits () {
		return bits;
	}

	public int getParamBits () {
		return paramBits;
	}

	public Date getDate () {
		return date;
	}

}
