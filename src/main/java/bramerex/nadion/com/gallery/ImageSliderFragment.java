/*
 * Full-screen dialog that pages through the Pictures/BrameRex screenshots with a ViewPager. It
 * opens at the "position" argument, shows "n/total" and the file name, and deletes or shares the
 * page on screen. It reads its own list from disk with the same filter and newest-first sort as
 * GalleryAdapter, so while the folder is unchanged an index names the same file in both.
 * currentPosition is the shared cursor: page changes and deletions write it, and both buttons read
 * it. setGalleryAdapter has to be called before any delete, because deleteImage forwards the
 * removed index to GalleryAdapter.removeItem.
 */
package bramerex.nadion.com.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import bramerex.nadion.com.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImageSliderFragment extends DialogFragment {

    private String tag = ImageSliderFragment.class.getSimpleName();
    private List<File> screenshots;
    private ViewPager viewPager;
    private SlidePagerAdapter pagerAdapter;
    private TextView countLabel;
    private TextView titleLabel;
    /**
     * Index of the page on screen, kept in range of screenshots by onPageSelected and deleteImage.
     */
    private int currentPosition = 0;
    public ImageView removeButton;
    public ImageView shareButton;
    public GalleryAdapter galleryAdapter;

    /**
     * Sets no arguments, yet onCreateView reads getArguments().getInt("position"). The caller
     * therefore has to attach a Bundle before the dialog is shown.
     */
    public static ImageSliderFragment newInstance() {
        return new ImageSliderFragment();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The page index is recorded so that delete and share act on the image the user is
            // looking at.
            currentPosition = position;
            updateTitle(position);
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    private void showPage(int position) {
        // Passing false jumps without animation. The labels are set directly afterwards rather
        // than left to onPageSelected, which the pager reports only when the page index changes,
        // for example not when the dialog opens at 0.
        viewPager.setCurrentItem(position, false);
        updateTitle(position);
    }

    private void updateTitle(int position) {
        // Shows a one-based count: position 2 of 5 files reads "3/5". The position must be within
        // the list.
        this.countLabel.setText((position + 1) + "/" + screenshots.size());
        File file = screenshots.get(position);
        this.titleLabel.setText(file.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for the full-screen,
        // no-title theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_slider, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        countLabel = (TextView) rootView.findViewById(R.id.lbl_count);
        titleLabel = (TextView) rootView.findViewById(R.id.title);
        removeButton = (ImageView) rootView.findViewById(R.id.removeSavedScreenshot);
        shareButton = (ImageView) rootView.findViewById(R.id.shareSavedScreenshot);

        screenshots = loadScreenshots();

        Bundle arguments = getArguments();
        // The Bundle must not be null. A missing "position" key reads as 0, which is the newest
        // image.
        currentPosition = arguments.getInt("position");

        pagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        showPage(currentPosition);

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage(viewPager, currentPosition);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String text = getString(R.string.share_image_text);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(screenshots.get(currentPosition)));
                shareIntent.setType("image/*");
                ImageSliderFragment.this.startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
            }
        });
        return rootView;
    }

    public int deleteImage(ViewPager viewPager, int position) {
        // With one image or none left, the file is deleted, the gallery row is removed and the
        // dialog is closed, since no page remains to show.
        if (screenshots.size() <= 1) {
            screenshots.get(position).delete();
            screenshots.remove(position);
            galleryAdapter.removeItem(position);
            getDialog().dismiss();
        } else {
            if(screenshots.get(position).exists()) {
                screenshots.get(position).delete();
                screenshots.remove(position);
                // SlidePagerAdapter does not override getItemPosition, so notifyDataSetChanged
                // alone would keep the existing page views. Detaching and reattaching the adapter
                // makes the pager build its pages again from the shortened list.
                viewPager.setAdapter(null);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(pagerAdapter);
                int newPosition = position;
                // Keeps the index in range. Deleting index 4 of 5 leaves 4 items and shows index
                // 3. Deleting index 1 of 5 stays at 1, which now holds the next image, since the
                // later entries moved down.
                if (position >= screenshots.size()) {
                    newPosition = screenshots.size() - 1;
                }
                showPage(newPosition);
                currentPosition = newPosition;
                // Passes the original index, so the gallery removes the row of the same file.
                galleryAdapter.removeItem(position);
            }
        }
        return position;
    }

    public void setGalleryAdapter(GalleryAdapter adapter) {
        this.galleryAdapter = adapter;
    }

    public List<File> loadScreenshots() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/BrameRex");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File[] filesArray = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        });
        // listFiles returns null when the directory cannot be read
        if (filesArray == null) {
            filesArray = new File[0];
        }
        Arrays.sort(filesArray, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.valueOf(f2.lastModified()).compareTo(
                        f1.lastModified());
            }
        });
        // An ArrayList is used because deleteImage removes entries from this list.
        List<File> files = new ArrayList<>();
        for (int i=0; i<filesArray.length; i++) {
            files.add(filesArray[i]);
        }
        return files;
    }

    /**
     * Reads the fragment's screenshots field directly, so its page count follows every removal
     * once the pager is refreshed.
     */
    public class SlidePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public SlidePagerAdapter() {

        }

        @Override public int getCount() {
            return screenshots.size();
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the right
            // test.
            return view == object;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            // getActivity() must be non-null here, so pages can be built only while the fragment
            // is attached.
            inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.saved_image_full_screen_preview, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_preview);
            Glide.with(getActivity())
                    .load(screenshots.get(position))
                    .crossFade()
                    .into(imageView);
            // The PagerAdapter contract needs the adapter to add the page to the container itself;
            // destroyItem below removes the same view.
            container.addView(view);
            return  view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
