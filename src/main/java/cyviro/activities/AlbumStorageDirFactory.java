/*
 * Abstract base for strategies that return the directory File to use for a given album name.
 */
package cyviro.activities;

import java.io.File;

abstract class AlbumStorageDirFactory {

    public abstract File getAlbumStorageDir(String albumName);
}
