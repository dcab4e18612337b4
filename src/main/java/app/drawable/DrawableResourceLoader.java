package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public final class DrawableResourceLoader {
    public static volatile boolean enabled = true;

    /**
     * Tries the themed loader first. NoClassDefFoundError turns that path off for the rest of the
     * process. IllegalStateException is rethrown when both contexts share a package and falls back
     * to ContextCompat.getDrawable otherwise. NotFoundException, like a disabled loader, falls through to a
     * plain resources lookup.
     */
    public static Drawable loadDrawable(Context context, Context targetContext, int res, Resources.Theme theme) {
        try {
            if (enabled) {
                return loadThemedDrawable(targetContext, res, theme);
            }
        } catch (NoClassDefFoundError e) {
            enabled = false;
        } catch (IllegalStateException e) {
            if (context.getPackageName().equals(targetContext.getPackageName())) {
                throw e;
            }
            return ContextCompat.getDrawable(targetContext, res);
        } catch (Resources.NotFoundException e) {
        }
        Resources.Theme resolvedTheme = theme != null ? theme : targetContext.getTheme();
        return ResourcesCompat.getDrawable(targetContext.getResources(), res, resolvedTheme);
    }

    public static Drawable loadThemedDrawable(Context context, int res, Resources.Theme theme) {
        if (theme != null) {
            // Wraps the context so that the given theme and its resources' configuration apply to
            // the lookup.
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, theme);
            contextThemeWrapper.applyOverrideConfiguration(theme.getResources().getConfiguration());
            context = contextThemeWrapper;
        }
        return AppCompatResources.getDrawable(context, res);
    }
}
