/*
 * Holds one arg's value and turns it to and from a Bundle. create picks the subclass for a kind;
 * unpack reads "k" and then read fills the fields; pack writes "k" and calls write. Each of the
 * three image setters clears the value first, so exactly one image source is set, and image
 * records which one. getUri and getDrawable resolve that source, and drawing a resource icon also
 * updates colour. migrate is a separate static conversion of an old privacy setting.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.InputStream;

/**
 * The value of one arg. The base holds what every arg has (its kind and privacy level) and what an
 * icon arg (kind 4) holds: an image (a resource, an app's icon or a file path or URI), a literal
 * text used instead of the image, and the colour of a flat icon; a plugin arg (kind 5) holds its
 * bundle here. Subclasses hold the other kinds: ActionItem (0), ActionString (1), AppArg (2),
 * ActionValue (3). Packs to "k" kind, "p" privacy, "t" literal, "it" image type, "r" resource name,
 * "ap"/"ac" app package/class, "f" path, "c" colour, "u" plugin bundle.
 */
public class Migrations
{
    /**
     * The values of image, naming which of resName, pkg/cls or path holds the picture.
     */
    static final int NONE = 0, RESOURCE = 1, APP = 2, PATH = 3;

    final int kind;
    int privacy;
    private String literal;
    private int image = NONE;
    private String resName, pkg, cls, path;
    /**
     * Opaque black until a drawn resource icon supplies a colour; write leaves it out while it has
     * this value.
     */
    private int colour = 0xFF000000;
    BundleWrapper bundle = new BundleWrapper((Bundle) null);

    /** An empty icon value. */
    public Migrations()
    {
        this(4);
    }

    Migrations(int kind)
    {
        this.kind = kind;
    }

    /** An unset value of the given arg kind. */
    static Migrations create(int kind)
    {
        switch (kind)
        {
            case 0: return new ActionItem();
            case 1: return new ActionString();
            case 2: return new AppArg();
            case 3: return new ActionValue();
            // Any other kind, such as 4 or 5, uses this base class.
            default: return new Migrations(kind);
        }
    }

    static Migrations unpack(Bundle b)
    {
        // A bundle without "k" gives kind 6, read by this base class.
        Migrations m = create(b.getInt("k", 6));
        m.read(b);
        return m;
    }

    Bundle pack()
    {
        Bundle b = new Bundle();
        b.putInt("k", kind);
        write(b);
        return b;
    }

    /** Only what is set is written. */
    void write(Bundle b)
    {
        if (privacy != 0)
            b.putInt("p", privacy);
        put(b, "t", literal);
        if (image != NONE)
            b.putInt("it", image);
        put(b, "r", resName);
        put(b, "ap", pkg);
        put(b, "ac", cls);
        put(b, "f", path);
        if (colour != 0xFF000000)
            b.putInt("c", colour);
        if (kind == 5)
            b.putBundle("u", bundle.getBundle());
    }

    static void put(Bundle b, String key, String value)
    {
        if (value != null)
            b.putString(key, value);
    }

    void read(Bundle b)
    {
        // Keys absent from the bundle read as 0 or null, so an unset image reads back as NONE;
        // only colour keeps its current value when "c" is missing.
        privacy = b.getInt("p");
        literal = b.getString("t");
        image = b.getInt("it");
        resName = b.getString("r");
        pkg = b.getString("ap");
        cls = b.getString("ac");
        path = b.getString("f");
        colour = b.getInt("c", colour);
        bundle = new BundleWrapper(b.getBundle("u"));
    }

    /** Empties the value; the privacy level stays. */
    public void clear()
    {
        // colour is left as it is too.
        literal = null;
        image = NONE;
        resName = pkg = cls = path = null;
        bundle = new BundleWrapper((Bundle) null);
    }

    public void setPrivacy(int level)
    {
        privacy = level;
    }

    public boolean hasLiteral()
    {
        return literal != null;
    }

    public String getLiteral()
    {
        return literal;
    }

    public void setLiteral(String text)
    {
        literal = text;
    }

    /** True while no image is set, so the theme's default icon stands for it. */
    public boolean isDefault()
    {
        return image == NONE;
    }

    public void setResource(Resources res, int id)
    {
        clear();
        // The full "package:type/entry" name, which getUri and getDrawable split at the first ':'.
        resName = res.getResourceName(id);
        image = RESOURCE;
    }

    public void setApp(String pkg, String cls)
    {
        clear();
        this.pkg = pkg;
        this.cls = cls;
        image = APP;
    }

    /** A file path, or a URI text such as content://... */
    public void setPath(String path)
    {
        clear();
        this.path = path;
        image = PATH;
    }

    /** Icons from resources (the icon sets) are flat, single-colour images. */
    public boolean isMonochrome()
    {
        return image == RESOURCE;
    }

    /** The colour of a flat icon, found when it was last drawn; opaque black until then. */
    public int getColour()
    {
        return colour;
    }

    /** Only an image file can be cropped. */
    public boolean canCrop()
    {
        return image == PATH;
    }

    public Uri getCropTarget(Context ctx)
    {
        return canCrop() ? getUri(ctx) : null;
    }

    /** Where the image is: android.resource://pkg/type/name, package:pkg#cls, a file or the URI; null without one. */
    public Uri getUri(Context ctx)
    {
        switch (image)
        {
            case RESOURCE:
                return Uri.parse("android.resource://" + resName.replaceFirst(":", "/"));
            case APP:
                // Scheme "package", with the package as the scheme-specific part and the class as
                // the fragment.
                return Uri.fromParts("package", pkg, cls);
            case PATH:
                // Text containing "://" is taken as a URI and anything else as a file path; decode
                // makes the same choice.
                return path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
            default:
                return null;
        }
    }

    /** The image scaled down to about w x h; null without one or when it cannot be found. */
    public Drawable getDrawable(Context ctx, int w, int h)
    {
        try
        {
            if (image == RESOURCE)
            {
                // The package before ':' decides which resources to use; another app's resources
                // come through the package manager, which throws NameNotFoundException when that
                // app is not installed.
                String owner = resName.substring(0, resName.indexOf(':'));
                Resources res = owner.equals(ctx.getPackageName()) || owner.equals("android") ?
                    ctx.getResources() : ctx.getPackageManager().getResourcesForApplication(owner);
                Drawable d = res.getDrawable(res.getIdentifier(resName, null, null), ctx.getTheme());
                if (d instanceof BitmapDrawable)
                    colour = firstOpaquePixel(((BitmapDrawable) d).getBitmap());
                return d;
            }
            if (image == APP)
            {
                PackageManager pm = ctx.getPackageManager();
                return cls == null || cls.isEmpty() ? pm.getApplicationIcon(pkg) :
                    pm.getActivityIcon(new ComponentName(pkg, cls));
            }
            if (image == PATH)
            {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first pass only reads the image size into outWidth and outHeight.
                o.inJustDecodeBounds = true;
                decode(ctx, o);
                o.inSampleSize = 1;
                // Doubles the sample size while halving once more would still meet both targets;
                // e.g. a 4000x3000 image for 500x500 gives 2000x1500 at 2 and 1000x750 at 4, and 8
                // would give 500x375, short of 500, so it stays at 4. A w or h of 0 or less loads
                // the image at full size.
                while (w > 0 && h > 0 && o.outWidth / (o.inSampleSize * 2) >= w && o.outHeight / (o.inSampleSize * 2) >= h)
                    o.inSampleSize *= 2;
                o.inJustDecodeBounds = false;
                Bitmap bm = decode(ctx, o);
                return bm == null ? null : new BitmapDrawable(ctx.getResources(), bm);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.warn("Migrations", "no package for icon: " + e.getMessage());
        }
        return null;
    }

    private Bitmap decode(Context ctx, BitmapFactory.Options o)
    {
        // A plain path is read from the file system; a URI is opened through the content resolver,
        // and any failure there is logged and gives null.
        if (!path.contains("://"))
            return BitmapFactory.decodeFile(path, o);
        try (InputStream in = ctx.getContentResolver().openInputStream(Uri.parse(path)))
        {
            return BitmapFactory.decodeStream(in, null, o);
        }
        catch (Exception e)
        {
            Log.warn("Migrations", "can't read " + path + ": " + e);
            return null;
        }
    }

    private int firstOpaquePixel(Bitmap bm)
    {
        for (int y = 0; bm != null && y < bm.getHeight(); y++)
            for (int x = 0; x < bm.getWidth(); x++)
                if ((bm.getPixel(x, y) >>> 24) >= 0x80)
                    return bm.getPixel(x, y) | 0xFF000000;
        return colour;
    }

    /**
     * Settings' legacy "ipn" pref held the privacy level given to new args counted from 1, with 0
     * for none set. This gives the level as counted now, from 0, within ActionSetter's levels.
     */
    public static int migrate(int legacy)
    {
        // E.g. legacy 0 and 1 both give 0, legacy 3 gives 2 when ActionSetter.LEVELS is at least
        // 3, and anything past the top level is capped at LEVELS - 1.
        return Math.max(0, Math.min(ActionSetter.LEVELS - 1, legacy - 1));
    }
}
