// Stand-in for the libGDX file handle (a whole engine is not rebuilt here): keeps the path only.
package files;

/**
 * Names a file by path; nothing is opened.
 */
public class FileHandle {
    private final String path;

    public FileHandle(String path) {
        this.path = path;
    }

    /** Returns the path given to the constructor. */
    public String path() {
        // Backslashes are kept; libGDX returns the path with forward slashes.
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
