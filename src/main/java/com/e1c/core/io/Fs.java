package com.e1c.core.io;

import com.e1c.base.ISharedRef;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IFlow;
import com.e1c.base.exception.FileNotFoundException;
import com.e1c.base.exception.FolderNotFoundException;
import com.e1c.base.exception.FsException;
import com.e1c.base.exception.IllegalFormatException;
import com.e1c.base.exception.ThisIsNotFileException;
import com.e1c.base.exception.ThisIsNotFolderException;
import com.e1c.base.funcs.Function;
import com.e1c.base.id.IId;
import com.e1c.base.id.TextId;
import com.e1c.base.text.TextSegment;
import com.e1c.core.SharedRef;
import com.e1c.core.app.App;
import com.e1c.core.collection.ArrayTools;
import com.e1c.core.collection.En;
import com.e1c.core.collection.Flow;
import com.e1c.core.concurrent.SimpleStripedLocks;
import com.e1c.core.concurrent.ThreadSleep;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.text.Regexes;
import com.e1c.core.text.Str;
import com.e1c.core.time.SimpleDateFormatSupplier;
import com.e1c.meta.Dto;
import com.e1c.meta.NotNull;
import com.e1c.meta.Nullable;
import com.e1c.meta.PassNull;
import com.e1c.meta.ReturnNull;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/** Utils for file system operations */
public class Fs {

    private static final SecureRandom random = new SecureRandom();
    private static final SimpleStripedLocks fileLocks = new SimpleStripedLocks();
    private static final SimpleStripedLocks folderLocks = new SimpleStripedLocks();

    /** Supplier returns DateFormat */
    public static final Supplier<DateFormat> dateFormatSupplier = new SimpleDateFormatSupplier("yyyy_MM_dd");

    /**
     * Return the folder size in bytes.
     */
    public static long calcFolderSize(String folderPath) {
        File file = new File(folderPath);
        if (!file.exists()) {
            return 0;
        }
        long folderSize = 0;
        // Each entry is a full child path, so new File(fn) works whatever the current directory
        // is.
        Enumeration<String> all = listChildren(folderPath);
        while (all.hasMoreElements()) {
            String fn = all.nextElement();
            File fi = new File(fn);
            // Entries that are neither a file nor a folder add nothing to the total.
            if (fi.isDirectory()) {
                folderSize += calcFolderSize(fi.getAbsolutePath());
            } else if (fi.isFile()) {
                folderSize += fi.length();
            }
        }
        return folderSize;
    }

	/**
	 * Return file size in bytes.
	 * If there is no such file, then throws the FileNotFoundException.
	 */
	public static long getFileSize(String filePath) throws FileNotFoundException {
		File file = new File(filePath);

		if (!file.exists()) {
			throw FileNotFoundException.notFound(filePath);
		}

		if (!file.isFile()) {
			throw FileNotFoundException.notFile(filePath);
		}

		return file.length();
	}

    /** Returns the amount of free space available on the 'drive'.
      @throws FolderNotFoundException file not found */
    public static long getFreeSpace(String path) throws FolderNotFoundException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FolderNotFoundException("Folder not found: '"+path+"'");
        }
        return file.getFreeSpace();
    }

    /** Returns the total size in bytes of the 'drive'.
     @throws FolderNotFoundException file not found */
    public static long getTotalSpace(String path) throws FolderNotFoundException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FolderNotFoundException("Folder not found: '"+path+"'");
        }
        return file.getTotalSpace();
    }

    /** Returns the free space as a percentage of total available space.
     @throws FolderNotFoundException file not found */
    public static double getFreeSpacePercent(String path) {
        // No zero check: a total of 0 gives NaN or Infinity in the floating-point division below.
        long total = getTotalSpace(path);
        long free = getFreeSpace(path);

        // Multiplying by 100. makes the division floating point, for example 25 free of 200 total
        // gives 12.5.
        return free * 100. / total;
    }

    /** Creates a case-insensitive identifier for the canonical path. */
	public static IId getPathId(String path) {
		return getPathId(new File(path));
	}

	/** Creates a case-insensitive identifier for the canonical path. */
	private static IId getPathId(File path) {
        String cp;
        try {
            cp = path.getCanonicalPath();
        } catch (IOException e) {
            throw ErrorTools.smartWrap(e);
        }
        // Lowercases the canonical path so that paths differing only in letter case give the same
        // id and therefore share a lock.
        cp = cp.toLowerCase();
		return TextId.of(cp);
	}

	private static File generateTempName(String prefix, String suffix, String dir) throws FsException {

        // Gives up after 100 random names; each try checks only that the name does not exist yet,
        // so another process can still take it before the caller creates it.
        for (int i=0; i<100; i++) {
            long n = random.nextLong();

            // Math.abs(Long.MIN_VALUE) is still negative, so that one value is swapped for a fixed
            // positive number to keep a '-' out of the name.
            if (n == Long.MIN_VALUE) {
                n = 777777777;
            } else {
                n = Math.abs(n);
            }

            // The random part is written in hex, for example prefix "app", n = 255, suffix ".tmp"
            // gives "appff.tmp".
            String name = Str.concat(prefix, Long.toString(n, 16), suffix);

            File file = new File(dir, name);
            // A name the platform cannot canonicalize will fail on every try, so this throws at
            // once instead of looping.
            if (!isCanonicalPath(file)) {
                throw new IllegalArgumentException("Invalid prefix or suffix or base directory. Prefix: "+prefix+", Suffix: "+suffix+", baseDir: "+dir);
            }

            if (!file.exists()) {
                return file;
            }
        }

		throw new FsException("Too many attempts to generate unique file name. Prefix: "+prefix+", Suffix: "+suffix+", baseDir: "+dir);
	}

	/**
	 * <pre>
	 * Example usage:
	 *   BackupName bakName = Fs.generateBackupName(baseDir, "file1.txt");
	 *   File bakFile = new File(bakName.parentPath, bakName.backupName);
	 * </pre>
	 */
	public static BackupName generateBackupName(String folderPath, String existName) {
		return generateBackupName(folderPath, existName, new Date(), 1);
	}

	/**
	 * <pre>
	 * Example usage:
	 *   BackupName bakName = Fs.generateBackupName(baseDir, "file1.txt");
	 *   File bakFile = new File(bakName.parentPath, bakName.backupName);
	 * </pre>
	 */
	public static BackupName generateBackupName(String folderPath, String existName, int startIndex) {
		return generateBackupName(folderPath, existName, new Date(), startIndex);
	}

	/**
	 * <pre>
	 * Example usage:
	 *   BackupName bakName = Fs.generateBackupName(baseDir, "file1.txt");
	 *   File bakFile = new File(bakName.parentPath, bakName.backupName);
	 * </pre>
	 */
	public static BackupName generateBackupName(String folderPath, String existName, Date date, int startIndex) {
	    String dateText = "";

	    if (date != null) {
	        // The date format is taken from the supplier on each call, so the shared supplier is
	        // the only thing that decides the date text.
	        dateText = "_" + dateFormatSupplier.get().format(date);
        }

        Fn.SplitExt oldName = Fn.splitFileExtension(existName);

        BackupName result = new BackupName();

        result.date = date;
        result.parentPath = folderPath;
        result.index = startIndex;

		// Counts up from the start index until a free name is found; there is no upper limit, and
		// the existence check does not reserve the name.
		while (true) {
			// For "file1.txt", a date that formats as 2020_01_02 and index 1 this builds
			// "file1_2020_01_02_1.txt"; with a null date it is "file1_1.txt".
			result.backupName = Str.concat(oldName.withoutExt, dateText,"_",Integer.valueOf(result.index), oldName.extension);
			File path = new File(result.parentPath, result.backupName);
			result.fullPath = path.getPath();

			if(!path.exists()) {
                return result;
			}

			result.index++;
		}
	}

	/** Checks the validity of the created abstract path. */
	private static boolean isCanonicalPath(File file) {
		try {
			file.getCanonicalPath();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/** Checks the validity of the created abstract path.<br/>
     For example, empty characters at the end of a file name (spaces) make the file name invalid. */
	public static boolean isValidPath(String path) {
		return isCanonicalPath(new File(path));
	}

	/**
	 * Create the temporary folder in the base folder.
	 * @param prefix The prefix string to be used in generating the folder's name
	 * @param suffix The suffix string to be used in generating the folder's name; may be null
	 * @return ISharedRef to temporary folder
	 * @throws FsException Too many attempts to generate unique folder name
     */
    public static ISharedRef<String> createTempFolder(String prefix, String suffix) throws FsException {
        return createTempFolder(prefix, suffix, null);
    }
    
    /**
     * Create the temporary folder in the base folder.
     * @param suffix The suffix string to be used in generating the folder's name; may be null
     * @param parentFolder The folder in which the folder is to be created; if null
     *                then the application temp folder is used.
     * @return ISharedRef to temporary folder
     * @throws FsException Too many attempts to generate unique folder name
     */
    public static ISharedRef<String> createTempFolder(String prefix, String suffix, String parentFolder) throws FsException {

		if (parentFolder == null) {
            // Without a parent folder, the application temp folder from settings is used.
            parentFolder = App.settings().getTempFolder();
        }

        File temp = generateTempName(prefix, suffix, parentFolder);
        
		createNewFolder(temp);

        // The returned reference deletes the folder with its contents when released.
        return new SharedRef<>(temp.getPath(), Fs::deleteFolder);
    }

	/**
	 * Create the temporary file.
	 * @param suffix The suffix string to be used in generating the file's name
	 * @return A String representing the temporary file's path
	 * @throws FsException Too many attempts to generate unique file name.
	 */
	public static String createTempFile(String suffix) throws FsException {
		return createTempFile(null, suffix, null);
	}

	/**
	 * Create the temporary file.
	 * @param prefix The prefix string to be used in generating the file's name; may be null, then the application name is used
	 * @param suffix The suffix string to be used in generating the file's name
	 * @return A String representing the temporary file's path
	 * @throws FsException Too many attempts to generate unique file name.
	 */
	public static String createTempFile(String prefix, String suffix) throws FsException {
		return createTempFile(prefix, suffix, null);
	}

	/**
	 * Create the temporary file.
	 * @param prefix The prefix string to be used in generating the file's name; may be null,
	 *               and the default name prefix - application name is in that case
	 * @param suffix The suffix string to be used in generating the file's name
	 * @param folderPath The directory in which the file is to be created; if null
	 *                then the application temp folder is used.
	 * @return A String representing the temporary file's path
	 * @throws FsException IO Exception
	 */
	public static String createTempFile(String prefix, String suffix, String folderPath) throws FsException {
		if (folderPath == null) {
            folderPath = App.settings().getTempFolder();
        }

        // A null prefix falls back to the application name; a null suffix is passed on to
        // Str.concat unchanged.
        if (prefix == null) {
            prefix = App.settings().getAppName();
        }

        File temp = generateTempName(prefix, suffix, folderPath);

        createNewFile(temp);

		return temp.getPath();
	}

	/** Creates a new empty file.
     @throws FsException Failed to create file */
    public static void createNewFile(String filePath) throws FsException {
        createNewFile(new File(filePath));
    }

	/** Create all folders, if necessary, and the file.
 @throws FsException Failed to create file */
	public static void createPathAndFile(String filePath) throws FsException {
		File path = new File(filePath);
		// getParent is null for a bare file name, which needs no folder.
		if (path.getParent() != null) createPath(path.getParent());
		createNewFile(path);
	}

	/** Creates a new empty file.
     @throws FsException Failed to create file */
    private static void createNewFile(File file) throws FsException {
        try {
            if(!file.createNewFile()) {
                throw new FsException("Failed to create file: "+file);
            }
        } catch (IOException e) {
            throw new FsException("Failed to create file: "+file, e);
        }
    }

	/** Create a folder if necessary.
     @throws FsException Failed to create folder */
	public static void createPath(String folderPath) throws FsException {
		createPath(new File(folderPath));
	}

	/** Create a folder if necessary.
     @throws FsException Failed to create folder */
	private static void createPath(File folderPath) throws FsException {

		// Locks on a stripe chosen by the hash of the canonical path, so two threads creating the
		// same path do not race between the exists check and mkdirs; unrelated paths may share a
		// stripe.
		IId id = getPathId(folderPath);
		Object lock = folderLocks.get(id.hashCode());

		synchronized (lock) {
			// An existing path counts as success even when it is a file rather than a folder.
			if (folderPath.exists()) {
                return;
            }

			if (!folderPath.mkdirs()) {
                throw new FsException("Failed to create folder: "+folderPath);
            }
		}
	}

    /** Creates a new folder, if there is no folder with the same name.
     @throws FsException Failed to create new folder */
    public static void createNewFolder(String folderPath) throws FsException {
        createNewFolder(new File(folderPath));
    }

	/**
	 * Check if file or directory path is absolute path.
	 * @param path file or directory path as String.
	 * @return true if it is absolute.
	 */
	public static boolean isAbsolute(String path) {
		return new File(path).isAbsolute();
	}

	/** Returns the absolute pathname string of this folder. 
	 *  If this pathname is already absolute, then it is returned in absolute form. 
	 *  Otherwise this pathname is resolved against the current user directory ("user.dir"). 
	 */
	@PassNull public static String getAbsolutePath(String relativePath) {
		return getAbsolutePath(() -> System.getProperty("user.dir"), relativePath);
	}
	
	/** Returns the absolute pathname string of this folder. 
	 *  If this pathname is already absolute, then it is returned in absolute form. 
	 *  Otherwise this pathname is resolved against the folder given by currentDir. 
	 */
	@PassNull public static String getAbsolutePath(Supplier<String> currentDir, String relativePath) {
		if (relativePath == null) {
            return null;
        }
		File file = new File(relativePath);
		if (!file.isAbsolute()) {
            file = new File(currentDir.get(), relativePath);
        }
		return file.getAbsolutePath();
	}
	
	/** Returns the canonical pathname string of this folder. 
	 *  A canonical pathname is both absolute and unique. 
	 *  The precise definition of canonical form is system-dependent. 
	 *  This method first converts this pathname to absolute form if necessary, as if by invoking the getAbsolutePath method, 
	 *  and then maps it to its unique form in a system-dependent way. 
	 *  This typically involves removing redundant names such as "." and ".." from the pathname, 
	 *  resolving symbolic links (on UNIX platforms), and converting drive letters to a standard case (on Microsoft Windows platforms). 
	 */
	@PassNull public static String getFullPath(Supplier<String> currentDir, String relativePath) {
		if (relativePath == null) {
            return null;
        }
		try {
			File file = new File(relativePath);
			if (!file.isAbsolute()) {
                file = new File(currentDir.get(), relativePath);
            }
			return file.getCanonicalPath();
		} catch (IOException e) {
			throw ErrorTools.smartWrap(e);
		}
	}

	/** Returns the canonical pathname string of this folder. 
	 *  A canonical pathname is both absolute and unique. 
	 *  The precise definition of canonical form is system-dependent. 
	 *  This method first converts this pathname to absolute form if necessary, as if by invoking the getAbsolutePath method, 
	 *  and then maps it to its unique form in a system-dependent way. 
	 *  This typically involves removing redundant names such as "." and ".." from the pathname, 
	 *  resolving symbolic links (on UNIX platforms), and converting drive letters to a standard case (on Microsoft Windows platforms). 
	 */
	public static String getFullPath(String relativePath) { 
		return getFullPath(() -> System.getProperty("user.dir"), relativePath);
	}

	/** Creates a new folder. Doesn't create hierarchy of folders.
     @throws FsException Failed to create new folder */
    private static void createNewFolder(File folder) throws FsException {
        if(!folder.mkdir()) {
            throw new FsException("Failed to create new folder: "+folder);
        }
    }

    /** Create a new folder if it does not already exist.
     * When running in a multithreaded environment, ensure synchronization. 
     * @param folder
     * @throws FsException Failed to create folder
     */
    public static void createFolderIfNotExists(String folder) throws FsException {
        createFolderIfNotExists(new File(folder));
    }

    /** Create a new folder if it does not already exist.
     * When running in a multithreaded environment, ensure synchronization. 
     * @param folder
     * @throws FsException Failed to create folder
     */
    private static void createFolderIfNotExists(File folder) throws FsException {
        // mkdir fails both on error and when the folder already exists; only an existing directory
        // is treated as success, so an existing file with the same name still throws.
        if(!folder.mkdir()) {
            if (folder.exists() && folder.isDirectory()) {
                return;
            }
            throw new FsException("Failed to create folder: "+folder);
        }
    }

    public static void deleteFileIfExists(String filePath) {
        File file = new File(filePath);

        if (file.exists()) {
            deleteFile(file);
        }
    }

    /** Delete the file.
     @throws ThisIsNotFileException this not a file */
    public static void deleteFile(String file) {
        deleteFile(new File(file));
    }

    /** Delete the file.
     @throws ThisIsNotFileException this not a file */
	private static void deleteFile(File file) {
		// A path that exists but is not a file is rejected before the existence check, so a folder
		// gives ThisIsNotFileException rather than FileNotFoundException.
		if (!file.isFile() && file.exists()) {
            throw new ThisIsNotFileException("Not a file: "+file);
		}

		if(!file.exists()) {
            throw new FileNotFoundException("File not found: "+file);
		}

		if(!file.delete()) {
            throw new FsException("Failed to delete file: "+file);
        }
	}

    /** Delete the folder.
     @throws ThisIsNotFolderException this not a folder
     @throws FsException Failed to delete folder: */
    public static void deleteEmptyFolderIfExists(String folderPath) {
        File folder = new File(folderPath);

        if (folder.exists()) {
            deleteEmptyFolder(folder);
        }
    }

    /** Delete the folder.
     @throws ThisIsNotFolderException this not a folder
     @throws FsException Failed to delete folder: */
    public static void deleteEmptyFolder(String folder) {
        deleteEmptyFolder(new File(folder));
    }

    /** Delete the folder.
     @throws ThisIsNotFolderException this not a folder
     @throws FsException Failed to delete folder: */
    private static void deleteEmptyFolder(File folder) {
        if(!folder.isDirectory()) {
            throw new ThisIsNotFolderException("Not a folder: "+folder);
        }

        if(!folder.delete()) {
            throw new FsException("Failed to delete folder: "+folder);
        }
    }

    /** Delete the folder and all its contents.
         @throws FsException Failed to delete folder/deletion was not started/
         @throws ThisIsNotFolderException Not a folder.
         @throws NullPointerException folder
     */
    public static void deleteFolderIfExists(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            return;
        }

        deleteFolder(folder);
    }

    /** Delete the folder and all its contents.
     @throws FsException Failed to delete folder/deletion was not started/
     @throws ThisIsNotFolderException Not a folder.
     @throws NullPointerException folder
     @return The number of deleted files and folders
     */
	public static int deleteFolder(String folder) {
		File path = new File(folder);
		checkFolderExists(path);
		return deleteFolder(path);
	}

    /** Delete the folder and all its contents.
         @throws FsException Failed to delete folder/deletion was not started/
         @throws ThisIsNotFolderException Not a folder.
         @return The number of deleted files and folders
     */
	private static int deleteFolder(File folder) {
		// Pause in milliseconds before a retry, passed to ThreadSleep.cancelable, and reused for
		// each retry round inside clearFolder.
		final int sleepOnAttempt = 10;

        checkFolderExists(folder);
		
		// The folder must be emptied first, because File.delete removes only empty folders.
		int nFiles = clearFolder(folder, sleepOnAttempt);

		// Normal delete after removing all child elements
		if (folder.delete()) {
			return nFiles;
		}
		
		// Abnormal case. For example, someone else has already deleted this folder.
		if (!folder.exists()) {
			return nFiles;
		}
		
		// Reject attempt. The folder was not empty, or deletion was prohibited
		// Second attempt to clear folder
		ThreadSleep.cancelable(sleepOnAttempt);
		// One more clearing pass picks up children that appeared or could not be deleted the first
		// time; the total returned counts both passes.
		int nAdd = clearFolder(folder, sleepOnAttempt);
		
		// Second attempt to delete folder
		if (folder.delete()) {
			return nFiles + nAdd;
		}

        throw new FsException("Failed to delete folder: "+folder);
	}

    /** Clear the folder and all its contents.
             @throws FsException Failed to clear folder
             @throws ThisIsNotFolderException Not a folder.
          */
	public static int clearFolder(String folderPath) {
		File folder = new File(folderPath);
		
		checkFolderExists(folder);
		
		return clearFolder(folder, 10);
	}

    /** Clear the folder and all its contents.
         @throws FsException Failed to clear folder
         @throws ThisIsNotFolderException Not a folder.
         @return The number of deleted files and folders
     */
	private static int clearFolder(File folder, int sleepOnAttempt) {
		// Builds the message only when an error is thrown.
		Supplier<String> msg = () -> "Failed to clear folder: "+folder;

		// listFiles returns null when the path is not a readable folder, which is treated as a
		// failure to clear.
		File[] childs = folder.listFiles();
		if (childs == null) {
            throw new FsException(msg.get());
        }

		int count = 0;

		final int COUNT_ATTEMPT = 4;
		// Up to 4 passes; children that failed to delete are retried after the pause, using a
		// fresh listing.
		for (int iAttempt=0; iAttempt<COUNT_ATTEMPT; iAttempt++) {
			
			int nFails = 0;

			// Section for freeing up space
			for (File child : childs) {
				if (child.isDirectory()) {
					// Subfolders are deleted recursively and count every entry removed inside them
					// plus themselves; a failure there throws and ends the whole clear.
					count += deleteFolder(child) + 1;	// recursive attempt
				} else {
					if(!child.delete()) {
						// Do an attempt to delete anyway in the future
						nFails++;
					} else {
						count ++;
					}
				}
			}
			// Every child of this pass was deleted; new children created meanwhile are not looked
			// for.
			if (nFails == 0) {
                return count;
            }
			// The folder vanishing while it is being cleared counts as success.
			if(!folder.exists()) {
                return count;
            }
			if (sleepOnAttempt > 0) {
                ThreadSleep.cancelable(sleepOnAttempt);
            }
			if (!folder.exists()){
                return count;
            }
			
			// Get new list of child elements
			childs = folder.listFiles();
			if (childs == null) {
                throw new FsException(msg.get());
            }

			if (childs.length == 0) {
                return count;
            }
		}

		// Reached only when files still remain after all four passes.
		throw new FsException(msg.get());
	}

	/** Move the file into the parent folder.
     @throws FsException Failed move.
               This methods should not be considered transactional in that it may result in a partial move has happened. */
	public static void moveFile(String srcPath, String destPath) {
		File src = new File(srcPath);
		File dest = new File(destPath);
		checkFileExists(src);
		move(src, dest);
	}

    /** Move the folder into the parent folder.
     @throws FsException Failed move.
               This methods should not be considered transactional in that it may result in a partial move has happened. */
	public static void moveFolder(String srcPath, String destPath) {
		File src = new File(srcPath);
		File dest = new File(destPath);
		checkFolderExists(src);
		move(src, dest);
	}

    /** Move the file/folder into the parent folder.
     @throws FsException Failed move.
                This methods should not be considered transactional in that it may result in a partial move has happened. */
	private static void move(File src, File dest) {
		// renameTo may overwrite an existing target on some platforms, so an existing destination
		// is rejected first.
		if (dest.exists()) {
			throw new FsException(String.format("'%s' already exists.", dest));
		}
		if(!src.renameTo(dest)) {
			throw new FsException(String.format("Failed to move '%s' into '%s'.", src, dest));
		}
	}

    /** Rename the file.
     @throws FileNotFoundException
     @throws FsException Failed to rename. */
	public static void renameFile(String folderPath, String oldFileName, String newFileName) {
		File oldFile = new File(folderPath, oldFileName);
		File newFile = new File(folderPath, newFileName);
		checkFileExists(oldFile);
		rename(oldFile, newFile);
	}

	/** Rename the folder.
             @throws FolderNotFoundException
             @throws FsException Failed to rename. */
	public static void renameFolder(String parentFolderPath, String oldFolderName, String newFolderName) {
		File oldFolder = new File(parentFolderPath, oldFolderName);
		File newFolder = new File(parentFolderPath, newFolderName);
        checkFolderExists(oldFolder);
		rename(oldFolder, newFolder);
	}

	private static void rename(File src, File dest){
		if(!src.renameTo(dest)) {
            throw new FsException(String.format("Failed to rename '%s' into '%s'.", src, dest));
        }
	}

	public static boolean exists(String dir, String name) {
		if (name == null) {
            return false;
        }
		return new File(dir, name).exists();
	}

	public static boolean exists(String path){
		if (path == null) {
            return false;
        }
		return new File(path).exists();
	}

    /**
	 * Renames the existing file to a generated backup name.
	 * @param parentDir directory in which the file is located
	 * @param childName the name of the existing file
	 * @return returns the name of the backup file
	 */
	public static BackupName backupFile(String parentDir, String childName) {

		// Locks on the file path so that two backups of the same file cannot pick the same free
		// backup name at once.
		IId id = getPathId(new File(parentDir, childName));
		Object lock = fileLocks.get(id.hashCode());

		synchronized (lock) {
			BackupName backup = generateBackupName(parentDir, childName);
			renameFile(parentDir, childName, backup.backupName);

			return backup;
		}
	}

	/**
	 * Renames the existing folder to a generated backup name.
	 * @param fullPath path of the existing folder.
	 * @return returns the name of the backup folder
	 */
	public static BackupName backupFolder(String fullPath) {
		String childName = Fn.getFolderName(fullPath);
		String parentDir = Fn.getParentFolder(fullPath);
		return backupFolder(parentDir, childName);
	}

	/**
	 * Renames the existing folder to a generated backup name.
	 * @param parentDir directory in which the folder is located
	 * @param childName the name of the existing folder
	 * @return returns the name of the backup folder
	 */
	public static BackupName backupFolder(String parentDir, String childName) {

		// Uses the folder stripes, so backups of the same folder are serialized separately from
		// file operations.
		IId id = getPathId(new File(parentDir, childName));
		Object lock = folderLocks.get(id.hashCode());

		synchronized (lock) {
			BackupName backup = generateBackupName(parentDir, childName);
			renameFolder(parentDir, childName, backup.backupName);

			return backup;
		}
	}

    /**
     *
     * @param dir directory in which the file is located
     * @param oldName the name of the file that will be replaced
     * @param newName the name of the file that will replace the old one
     */
    public static void replaceFile(String dir, String oldName, String newName) {
        replaceFile(dir, oldName,newName, null);
    }

	/**
	 *
	 * @param dir directory in which the file is located
	 * @param oldName the name of the file that will be replaced
	 * @param newName the name of the file that will replace the old one
	 * @param opt MAKE_BACKUP to keep the backup of the replaced file
	 * @return the backup name if the backup was kept, otherwise null
	 */
	public static BackupName replaceFile(String dir, String oldName, String newName, IOption opt) {

		// The lock covers the whole backup, swap and cleanup, so concurrent replacements of the
		// same file run one after another.
		IId id = getPathId(new File(dir, oldName));
		Object lock = fileLocks.get(id.hashCode());

		synchronized (lock) {
			BackupName bn = null;

			// With no old file there is nothing to back up, and the new file simply takes the old
			// name.
			if (exists(dir, oldName)) {
				bn = generateBackupName(dir, oldName);
				renameFile(dir, oldName, bn.backupName);
			}

			try {
				renameFile(dir, newName, oldName);
			} catch (Exception e) {
				// try to undo actions
				if (bn != null) {
					renameFile(dir, bn.backupName, oldName);
				}

				throw e;
			}

			// The backup is only a safety copy for the swap and is deleted unless MAKE_BACKUP is
			// passed, compared by identity.
			if (opt != MAKE_BACKUP && bn != null) {
				deleteFile(new File(dir, bn.backupName));
				bn = null;
			}

			return bn;
		}
	}

	/** Check the existence of a file. */
    public static boolean fileExists(String file) {
        return fileExists(new File(file));
    }

    /** Check the existence of a file. */
    private static boolean fileExists(File file) {
        if(!file.exists()) {
            return false;
        }

        if ( !file.isFile() ) {
            return false;
        }

        return true;
    }

    /** Check the existence of a file.
     @throws FileNotFoundException File does not exist.
     @throws FileNotFoundException Not a file. */
    public static void checkFileExists(String file) {
        checkFileExists(new File(file));
    }

    /** Check the existence of a file. */
    private static void checkFileExists(File file) {
        if (!file.exists()) {
            throw new FileNotFoundException("File does not exist: "+file);
        }

        if ( !file.isFile() ) {
            throw new FileNotFoundException("Not a file: "+file);
        }
    }

    /** Check whether the folder exists and is not empty. */
    public static boolean folderIsNotEmpty(String folder) {
        if (!folderExists(folder)) {
            return false;
        }
        // list can return null if the folder becomes unreadable or is removed after the check,
        // which counts as empty.
        String[] files = new File(folder).list();
        return files != null && files.length > 0;
    }

	/** Check the existence of a folder. */
    public static boolean folderExists(String folder) {
        return folderExists(new File(folder));
    }

    /** Check the existence of a folder. */
    private static boolean folderExists(File folder) {
        if(!folder.exists()) {
            return false;
        }

        if ( !folder.isDirectory() ) {
            return false;
        }

        return true;
    }

    /** Check the existence of a folder.
     @throws FolderNotFoundException Not found.
     @throws FolderNotFoundException Not a folder. */
	public static void checkFolderExists(String folder) {
		checkFolderExists(new File(folder));
	}

    /** Check the existence of a folder. */
	private static void checkFolderExists(File folder) {
		if(!folder.exists()) {
            throw FolderNotFoundException.notFound(folder.getPath());
        }

		if ( !folder.isDirectory() ) {
            throw FolderNotFoundException.notFolder(folder.getPath());
        }
	}

	/** Returns paths to all folders in this folder. */
	public static Enumeration<String> listFolders(String parentFolder) {
        return listChildren(parentFolder, File::isDirectory);
    }

	/** Returns paths to all files in this folder. */
	public static Enumeration<String> listFiles(String parentFolder) {
	    return listChildren(parentFolder, File::isFile);
	}

	/** Returns paths to all files in this folder. */
	public static Enumeration<String> listFiles(String parentFolder, FnFilter nameFilter) {
		return listChildren(parentFolder, path -> path.isFile() && nameFilter.test(path.getParent(), path.getName()));
	}

	/** Returns paths to all folders in this folder. */
	public static Enumeration<String> listFolders(String parentFolder, FnFilter nameFilter) {
		return listChildren(parentFolder, path -> path.isDirectory() && nameFilter.test(path.getParent(), path.getName()));
	}

	/** Returns paths to all children in this folder. */
	public static Enumeration<String> listChildren(String parentFolder) {
	    return listChildren(parentFolder, (FileFilter) null);
	}

	/** Returns paths to all children in this folder. */
	public static Enumeration<String> listChildren(String parentFolder, FnFilter nameFilter) {

		File root = new File(parentFolder);
		// Both the name filter and the parent path are given to the filter, so a filter can also
		// decide by folder.
		File[] children = root.listFiles((dir, name) -> nameFilter.test(dir.getPath(), name));

		// A null listing means the folder is missing, is not a folder, or cannot be read, and all
		// three are reported as not found.
		if (children == null) {
            throw FolderNotFoundException.notFound(parentFolder);
        }

		return En.map(En.fromArray(children), File::getPath);
	}

    /** Returns paths to all child nodes in this folder. */
    private static Enumeration<String> listChildren(String parentFolder, @Nullable FileFilter fileFilter) {
        return En.map(listChildrenFiles(parentFolder, fileFilter), File::getPath);
    }

    /** Returns files of all children in this folder. */
    private static Enumeration<File> listChildrenFiles(String parentFolder, @Nullable FileFilter fileFilter) {
        File parent = new File(parentFolder);
        File[] children = parent.listFiles(fileFilter);

        if (children == null) {
            // Maybe we didn't have the right to read the contents of the folder
            throw FolderNotFoundException.notFound(parentFolder);
        }

        return En.fromArray(children);
    }

	/**
	 * Returns an enumeration of a file that matches a pattern.
	 * @param parentFolder Directory in which we determine the list of children
	 * @param searchPattern <br/> Template match:
	 * <ul>   
	 * <li>
	 * ? replaces a single character</li>
	 * <li>
	 * * replaces several characters</li>
	 * <li>
	 * other characters correspond to themselves</li>
	 * </ul>
	 */
	public static Enumeration<String> findFiles(String parentFolder, String searchPattern) {
		return listFiles(parentFolder, searchPatternToFilter(searchPattern));
	}

	/**
	 * Search and return the path to the first file that matches the required mask.
	 * @param parentFolder folder in which the enumeration is carried out
	 * @param searchPattern pattern
	 * @return null if the file is not found
	 */
	@ReturnNull public static String findFirstFile(String parentFolder, String searchPattern) {
		Enumeration<String> files = findFiles(parentFolder, searchPattern);

		if (files.hasMoreElements()) {
			return files.nextElement();
		}

		return null;
	}

	/**
	 * Finds exactly one file that matches the specified pattern.
	 * @param parentDir path to the base folder.
	 * @return null if the file is not found, or if more than one file is found.
	 */
	@ReturnNull
	public static String findSingleFile(@NotNull String parentDir, @NotNull String searchPattern) {

		Enumeration<String> files = findFiles(parentDir, searchPattern);

		if (!files.hasMoreElements()) {
			return null;
		}

		String first = files.nextElement();

		// A second match makes the result ambiguous, so null is returned just as when nothing is
		// found.
		if (!files.hasMoreElements()) { // there is only one item in the enumeration
			return first;
		}

		return null;
	}

	/**
	 * <pre>
	 * Finds exactly one file that matches the specified pattern.
	 * Does not allow using a pattern for the parent folder paths.
	 * 
	 *  Arguments:
	 *  - filePathWithPattern - can be null
	 *  
	 *  Return:
	 *  - same as filePathWithPattern if it is null or empty
	 *  - full path of filePathWithPattern if it is not a pattern
	 *  - found file if it is the pattern and exactly one file was found
	 *  - null - otherwise
	 * </pre>
	 * @throws IllegalFormatException The path to the parent folder can not be pattern.
	 */
	@ReturnNull
	@PassNull
	public static String findSingleFile(@Nullable String filePathWithPattern) {
		if (filePathWithPattern == null || filePathWithPattern.isEmpty()) {
			return filePathWithPattern;
		}

		// A path without wildcards is resolved to its canonical form and returned without checking
		// that the file exists.
		if (!Fn.isSearchPattern(filePathWithPattern)) {
			return getFullPath(filePathWithPattern);
		}

		// Made absolute first so that the parent folder part is never empty for a bare pattern
		// like "*.txt".
		filePathWithPattern = getAbsolutePath(filePathWithPattern);

		String parentDir = Fn.getParentFolder(filePathWithPattern);
		String filePattern = Fn.getFileName(filePathWithPattern);
		
		// Wildcards are only allowed in the last name; a pattern in any parent folder is rejected
		// rather than searched.
		if (Fn.isSearchPattern(parentDir)) {
			throw new IllegalFormatException("Path to the parent folder can not be pattern: " + parentDir);
		}
		
		return findSingleFile(parentDir, filePattern);
	}

    /**
    Convert search pattern to Regex.
    Support wildcards: "name.*", "*.ext".
    <pre><b>Description:</b>
        Special character   |  Search
        <b>*</b>                   |  everything (or nothing)
        <b>?</b>                   |  one character
        <b>.</b>                   |  no special (just a point)
    </pre>
 @throws IllegalFormatException Search pattern can't contain the character '/'.
 @throws IllegalFormatException Search pattern can't contain the character '\'. */
	public static Pattern searchPatternToRegex(@NotNull String searchPattern) throws IllegalFormatException {
	    
	    // Called for each special character found by the regex below; each one is turned into its
	    // regex form, and a separator character aborts the whole conversion.
	    Function<TextSegment, String> replacement = m -> {
			char c = m.charAt(0);
			switch ( c ) {
				case '*': return ".*";
				// Matches exactly one character, so "a?.txt" matches "ab.txt" but not "a.txt".
				case '?': return ".{1}";
				case '/':
					throw new IllegalFormatException("Illegal character '/' found in the search pattern: "+searchPattern);
				case '\\':
					throw new IllegalFormatException("Illegal character '\\' found in the search pattern: "+searchPattern);
				// Any other regex metacharacter of the class below, such as '.', is escaped, so it
				// matches itself; Regexes.replaceAll inserts the text literally.
				default: return "\\" + c;
			}
		};

		// Character class of every character the switch above handles: . * ? \ / [ ] { } ( ) + ^ $ |.
		Pattern regex = Regexes.getPattern("[.*?\\\\/\\[\\]\\{\\}()+^$|]");
		String searchRegex = Regexes.replaceAll(regex, searchPattern, replacement);
		// Case-insensitive and Unicode-aware, so "*.TXT" also matches "a.txt".
		return Pattern.compile(searchRegex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS);
	}

    /** Convert the search pattern to a filter for the object path. */
    public static FnFilter searchPatternToFilter(String searchPattern) {
		Pattern searchRegex = searchPatternToRegex(searchPattern);
		return new FnFilter() {
			@Override
			public boolean test(String path, String name) {
                // Matches the whole name, not a part of it, so "*.txt" will not accept
                // "a.txt.bak".
                return searchRegex.matcher(name).matches();
			}
		};
	}
	
	/**
	 * <pre><b>Description:</b>
	 * Finds subfolders at all levels.
	 * In each nested level, the current folder approach is used.
	 * Files are not taken into account when searching for folders.
	 * Only those folders whose full path corresponds to the whole template will be shown in the end.
	 * Ignoring the case in the names of folders and files.
	 * It is generally recommended to use when working with file dumps.
	 * <pre>
	 * @throws IllegalFormatException Search pattern can't contain the character '\\'.
	 * @see PathByPattern detailed information about class.
	 * @see Fs#searchPatternToFilter(String) searchPattern format.
	 */
    public static Enumeration<PathByPattern> findFolderPaths(String parentFolder, String[] searchPattern) {
        // An empty pattern array would have no segment to match, so it returns no results instead
        // of indexing past the end.
        if (searchPattern.length == 0) {
            return En.empty();
        }
        return findPathsInternal(parentFolder, new String[0], new File(parentFolder), searchPattern, 0, File::isDirectory);
	}
	
	/**
	 * <pre><b>Description:</b>
	 * Finds files at all levels.
	 * In each nested level, the current folder approach is used.
	 * Files and the folder fit the mask.
	 * Ignoring the case in the names of folders, files.
	 * It is generally recommended to use when working with file dumps.
	 * <pre>
	 * @throws IllegalFormatException Search pattern can't contain the character '\\'.
	 * @see PathByPattern detailed information about class.
	 * @see Fs#searchPatternToFilter(String) searchPattern format.
	 */
    public static Enumeration<PathByPattern> findFilePaths(String parentFolder, String[] searchPattern) {
        if (searchPattern.length == 0) {
            return En.empty();
        }
        return findPathsInternal(parentFolder, new String[0], new File(parentFolder), searchPattern, 0, File::isFile);
    }

    /**
     * Walks one pattern segment per level: at depth deep only children matching
     * searchPattern[deep] are kept; below the last segment they must be folders to descend into,
     * and at the last segment they must pass userFilter. For patterns {"a*", "*.txt"} it lists
     * folders matching a* under the root, then files matching *.txt inside each.
     */
    private static Enumeration<PathByPattern> findPathsInternal(String rootFolder, String[] relativePath, File parentFolder, String[] searchPattern, int deep, FileFilter userFilter) {
	    
	    // True when deep points at the last pattern segment; with a single-segment pattern the
	    // first call is already the end of the path.
	    final boolean endOfPath = deep >= searchPattern.length - 1;

        FnFilter nameFilter = searchPatternToFilter(searchPattern[deep]);
        FileFilter resultFilter = path -> {

            // Intermediate levels only descend, so a file can never match there, whatever its
            // name.
            if (!endOfPath) {
                if (path.isFile()) {
                    return false;
                }
            }

            // The caller's file-or-folder test applies only to the final segment, so findFilePaths
            // still walks through folders on the way down.
            if (endOfPath) {
                if (!userFilter.accept(path)) {
                    return false;
                }
            }

            if (!nameFilter.test(path.getParent(), path.getName())) {
                return false;
            }

            return true;
        };

        Enumeration<File> children = listChildrenFiles(parentFolder.getPath(), resultFilter);

        if (!endOfPath) {

            // Each matching subfolder is searched lazily one level deeper, carrying the relative
            // path built so far.
            IFlow<PathByPattern> result = Flow.of((Enumerable<File>) () -> children).flatMap(subFolder -> {
                String[] path = ArrayTools.concat(relativePath, new String[]{subFolder.getName()});
                return Flow.of((Enumerable<PathByPattern>) () -> findPathsInternal(rootFolder, path, subFolder, searchPattern, deep + 1, userFilter));
            });

           // Flattens the per-subfolder enumerations into one, so results come folder by folder in
           // listing order.
           return result.reduce().getNestedEnumeration();
        }

        // At the last level every accepted child becomes a result whose relative path ends with
        // its own name.
        return En.map(children, subFolder -> {
            String[] path = ArrayTools.concat(relativePath, new String[]{subFolder.getName()});
            return new PathByPattern(rootFolder, searchPattern, path);
        });
	}

	/**
	 * File name backup name for concurrent file creation.
	 * The name received includes the date so that backup files can be distributed by date.<br>
	 * Dates are truncated to YYYY_MM_DD.<br>
	 * An attempt is made to create a name with the start index.
	 * If the file already exists, then the index is incremented by 1 until the first free number is found.<br>
	 * Keeping in mind that the same date can be placed in different folders,
	 * the path to the folder is also additionally returned.
	 */
	@Dto public static class BackupName {

		/** Name of backup */
		public String backupName;

		/** Path to backup file or folder without file or folder name. */
		public String parentPath;

		/** Index of backup. */
		public int index;

		/** Date of backup or null. */
		public Date date;
		
		/** Path to the backup file or folder */
		public String fullPath;
	}
	
    /**
     * Marker type for replaceFile options; options are compared by identity, so MAKE_BACKUP must
     * be passed as the same instance.
     */
    public interface IOption {}
    public static final IOption MAKE_BACKUP = new IOption() {};
}
