/*
 * Wraps a non-null File as a Glide Resource. get returns that file and getResourceClass returns
 * its runtime class. The size is always reported as 1, and recycle does nothing.
 */
package app.resource;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.util.Objects;

public final class FileResource implements Resource {

    public final Object file;

    @Override
    public final void recycle() {
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public final Object get() {
        return this.file;
    }

    @Override
    public final Class getResourceClass() {
        return this.file.getClass();
    }

    public FileResource(File file) {
        // A null argument fails here with a NullPointerException carrying the given message.
        Object obj = Objects.requireNonNull(file, "Argument must not be null");
        this.file = obj;
    }
}
