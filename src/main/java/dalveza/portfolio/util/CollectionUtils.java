package dalveza.portfolio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionUtils {

	/**
	 * @return a new list, which allows add, of the array's elements; empty for a null array
	 */
	public static <T> List<T> emptyListIfNull(T[] array) {
		// Copied, since Arrays.asList alone is fixed-size and writes through to the array.
		return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
	}
}
