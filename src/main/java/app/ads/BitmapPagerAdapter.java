/*
 * Pager adapter that shows one page per entry of a name list, in one of two modes. If an ids array
 * is given, each page shows the string resource that id names. Otherwise the names come from an
 * asset folder and each page shows the bitmap loaded from it. With withPlaceholder, an empty name
 * is inserted at index 0 and shown as the not-set label, which shifts every real entry up by one.
 * Pages are created on demand in instantiateItem, and the view itself serves as the key object.
 */
package app.ads;

import com.pelrolix.tanzania_free.R;
import com.pelrolix.tanzania_free.FlagListPref;
import com.pelrolix.tanzania_free.Settings;

public class BitmapPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private String[] names;
    private android.graphics.Bitmap bitmap;
    private android.content.Context context;
    private android.view.LayoutInflater inflater;
    private String folder;
    private boolean withPlaceholder;
    /**
     * Static, so each new adapter overwrites the label for all instances.
     */
    private static String notSetLabel = "None";
    private android.graphics.Bitmap placeholderBitmap;
    /**
     * Non-null puts every page in text mode.
     */
    private int ids[] = null;

    public BitmapPagerAdapter(android.content.Context context, String folder, boolean withPlaceholder, int ids[], String names[]) {
        this.context = context;
        this.withPlaceholder = withPlaceholder;
        this.folder = folder;
        inflater = (android.view.LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        notSetLabel = context.getString(R.string.not_set);
        // In text mode, names must be at least as long as ids, because entries are copied by the
        // same index.
        if (ids != null) {
            int i;
            int l = ids.length;
            if (withPlaceholder) {
                // Slot 0 of ids stays 0 and is never read, because its empty name shows the label
                // instead.
                this.ids = new int[l + 1];
                this.names = new String[l + 1];
                this.names[0] = "";
                for (i = 1; i < this.names.length; i++) {
                    this.ids[i] = ids[i - 1];
                    this.names[i] = names[i - 1];
                }
            } else {
                this.ids = new int[l];
                this.names = new String[l];
                for (i = 0; i < this.names.length; i++) {
                    this.ids[i] = ids[i];
                    this.names[i] = names[i];
                }
            }
            return;
        }
        try {
            String assetNames[] = context.getAssets().list(folder);
            if (withPlaceholder) {
                this.names = new String[assetNames.length + 1];
                this.names[0] = "";
                for (int i = 1; i < this.names.length; i++) {
                    this.names[i] = assetNames[i - 1];
                }
                // The first real asset decides the placeholder's shape: a square asset gives a
                // blank 128x128 bitmap, and any other shape gives a blank 128x64 one.
                bitmap = FlagListPref.loadAssetBitmap(context, folder + "/" + this.names[1]);
                android.graphics.Bitmap.Config conf2Use = android.graphics.Bitmap.Config.RGB_565; // see other conf types
                if (bitmap.getWidth() == bitmap.getHeight()) {
                    placeholderBitmap = android.graphics.Bitmap.createBitmap(128, 128, conf2Use);
                } else {
                    placeholderBitmap = android.graphics.Bitmap.createBitmap(128, 64, conf2Use);
                }
            } else {
                this.names = new String[assetNames.length];
                for (int i = 0; i < this.names.length; i++) {
                    this.names[i] = assetNames[i];
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void destroyItem(android.view.ViewGroup container,
                  int position,
                  Object object) {
        container.removeView((android.view.View) object);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    /**
     * The mode is fixed at construction by whether ids was given.
     */
    @Override
    public Object instantiateItem(android.view.ViewGroup container,
                  int position) {
        if (ids == null) {
            return instantiateImage(container, position);
        } else {
            return instantiateText(container, position);
        }
    }

    @Override
    public boolean isViewFromObject(android.view.View view, Object object) {
        // instantiateItem returns the inflated view itself, so identity is the match test.
        return (view == object);
    }

    /**
     * Linear scan that returns the first match, or -1 if there is none. name must not be null.
     */
    public int indexOfName(String name) {
        for (int i = 0; i < names.length; i++)
            if (name.equals(names[i]))
                return i;
        return -1;
    }
    /**
     * Cuts the prefix up to the first underscore and the extension, and turns the remaining
     * underscores into spaces. For example, 12_United_Kingdom.png gives United Kingdom. Replacing
     * one character with one character keeps the length, so indices taken from the original string
     * stay valid. A non-empty name must contain a dot.
     */
    public String getPageName(int position){
        String s = names[position];
        if (s.length()==0){
            return notSetLabel;
        }else{
            int i = s.indexOf("_");
            int j = s.lastIndexOf(".");
            return s.replaceAll("_", " ").substring(i+1, j);
        }
    }
    public String getPath(int position) {
        return names[position];
    }

    public Object instantiateImage(android.view.ViewGroup container,
                             int position) {
        android.view.View itemView = inflater.inflate(R.layout.imagepickeritem, container, false);

        android.widget.ImageView imageView = (android.widget.ImageView) itemView.findViewById(R.id.imageView);
        android.widget.TextView txtIndex = (android.widget.TextView) itemView.findViewById(R.id.pageIdx);
        android.widget.TextView txtName = (android.widget.TextView) itemView.findViewById(R.id.pageName);
        Settings.log("Bitmap path="+names[position]);
        if (names[position].length()==0){
            imageView.setImageBitmap(placeholderBitmap);
        }else{
            // Each instantiation decodes the asset again; no bitmap is cached across pages.
            bitmap = FlagListPref.loadAssetBitmap(context, folder + "/" + names[position]);
            imageView.setImageBitmap(bitmap);
        }
        // One-based page counter, for example 3 / 10.
        txtIndex.setText(""+(position+1)+" / "+getCount());
        txtName.setText(getPageName(position));

        // Added at index 0; destroyItem later removes it by reference.
        container.addView(itemView,0);
        return itemView;
    }

    public Object instantiateText(android.view.ViewGroup container,
                                  int position) {
        android.view.View itemView = inflater.inflate(R.layout.textpickeritem, container, false);

        android.widget.TextView txtContent = (android.widget.TextView) itemView.findViewById(R.id.txtView);
        android.widget.TextView txtIndex = (android.widget.TextView) itemView.findViewById(R.id.pageIdx);
        Settings.log("Bitmap path="+names[position]);
        if (names[position].length()==0){
            txtContent.setText(notSetLabel);
        }else{
            // ids holds string resource ids, so this call shows the resource text.
            txtContent.setText(ids[position]);
        }
        txtIndex.setText(""+(position+1)+" / "+getCount());

        container.addView(itemView,0);
        return itemView;
    }
}
