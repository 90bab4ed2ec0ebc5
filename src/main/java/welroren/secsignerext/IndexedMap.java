package welroren.secsignerext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps the order in which its entries were added.
 */
public class IndexedMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	public IndexedMap(Map<K, V> map) {
		super(map);
	}
}
