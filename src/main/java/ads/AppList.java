package ads;

/**
 * Codes of the other flag apps, matched by index with R.array.pkg_name. Each code names the app's
 * package (com.pelrolix.<code>_free) and its icon asset morelist/country/<code>.png.
 */
public class AppList {
	public static final String[] codes = { "kenya", "uganda", "rwanda", "burundi" };
}
