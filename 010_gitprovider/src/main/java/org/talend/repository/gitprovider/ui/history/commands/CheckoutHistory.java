package org.talend.repository.gitprovider.ui.history.commands;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.api.errors.RefNotFoundException;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.internal.JGitText;
import org.eclipse.jgit.lib.CoreConfig;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.WorkingTreeOptions;
import org.eclipse.jgit.treewalk.filter.PathFilterGroup;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.FileUtils;
import org.eclipse.jgit.util.RawParseUtils;
import org.eclipse.jgit.util.io.AutoCRLFOutputStream;

/**
 * Checks out paths of a commit into the temp folder of their project.
 */
public class CheckoutHistory {

	private String startPoint = null;

	private RevCommit startCommit;

	private List<String> paths;

	private boolean checkoutAllPaths;

	private Repository repo;

	public CheckoutHistory(final Repository repo) {
		this.repo = repo;
		this.paths = new LinkedList<String>();
	}

	/**
	 * Execute the command. Used to actually make a checkout
	 *
	 * @throws Exception
	 */
	public void doCheckout() throws Exception {

		// With no paths added and checkoutAllPaths unset, nothing is checked out.
		if (checkoutAllPaths || !paths.isEmpty()) {
			RevWalk revWalk = new RevWalk(repo);
			try {
				final TreeWalk treeWalk = new TreeWalk(
						revWalk.getObjectReader());
				// The walk is recursive so it yields file entries rather than subtrees. The path
				// filter matches each given path and everything beneath it.
				treeWalk.setRecursive(true);
				if (!checkoutAllPaths)
					treeWalk
					.setFilter(PathFilterGroup.createFromStrings(paths));

				try {
					RevCommit commit = revWalk.parseCommit(getStartPoint());
					checkoutPathsFromCommit(treeWalk, commit);
				} finally {
					// Both walkers are released in finally blocks, in reverse order of creation,
					// so they are freed even when resolving or parsing the commit fails.
					treeWalk.close();
				}
			} finally {
				revWalk.close();
			}
		}
	}

	/**
	 * Adds the given path to the list of paths to be checked out
	 *
	 * @param path
	 *            Path appended to the working directory
	 * @return this instance
	 */
	public CheckoutHistory addPath(final String path) {
		this.paths.add(path);
		return this;
	}

	/**
	 * Writes every entry the walk yields. An IOException on any entry stops the loop and is
	 * rethrown as a checkout conflict naming that path. Entries already written stay on disk.
	 */
	private void checkoutPathsFromCommit(final TreeWalk treeWalk, final RevCommit commit)
			throws IOException {
		treeWalk.addTree(commit.getTree());

		final ObjectReader reader = treeWalk.getObjectReader();
		while (treeWalk.next()) {
			String path;
			FileMode mode;
			ObjectId objectId;


			objectId = treeWalk.getObjectId(0);
			mode = treeWalk.getFileMode(0);
			path = treeWalk.getPathString();
			// The parent folder of the entry's own location is created. Regular files are still
			// written under the project's temp folder by checkoutEntry.
			final File file = new File(repo.getWorkTree(), path);
			final File parentDir = file.getParentFile();
			try {
				// create subfolder
				FileUtils.mkdirs(parentDir, true);
				checkoutEntry(repo, file, path, objectId, reader, mode);
			} catch (IOException e) {
				throw new JGitInternalException(MessageFormat.format(
						JGitText.get().checkoutConflictWithFile,
						path), e);
			}
		}
	}

	/**
	 * Set the name of the commit or the ref to start checkout from
	 *
	 * @param startPoint
	 *            name of the object to checkout, typically the name of a branch
	 * @return this instance
	 */
	public CheckoutHistory setStartPoint(final String startPoint) {
		// The two setStartPoint overloads exclude each other, so the last call wins.
		this.startPoint = startPoint;
		this.startCommit = null;
		return this;
	}

	/**
	 * Set the commit to start checkout from
	 *
	 * @param startCommit
	 *            a revCommit to checkout
	 * @return this instance
	 */
	public CheckoutHistory setStartPoint(final RevCommit startCommit) {
		this.startCommit = startCommit;
		this.startPoint = null;
		return this;
	}

	/**
	 * Precedence is startCommit, then the startPoint name, then "HEAD". A name that does not
	 * resolve raises RefNotFoundException carrying that name.
	 */
	private ObjectId getStartPoint() throws AmbiguousObjectException,
	RefNotFoundException, IOException {
		if (startCommit != null)
			return startCommit.getId();

		ObjectId result = null;
		try {
			result = repo.resolve(startPoint != null ? startPoint : "HEAD");
		} catch (AmbiguousObjectException e) {
			throw e;
		}

		if (result == null)
			throw new RefNotFoundException(MessageFormat.format(
					JGitText.get().refNotResolved, startPoint != null ? startPoint
							: "HEAD"));
		return result;
	}

	// writes the blob into the "temp" folder of the entry's project, not to the entry's own location
	public void checkoutEntry(Repository repo, File file, String treeWalkPath, ObjectId blobId, ObjectReader reader, FileMode mode) throws IOException {

		final ObjectLoader loader = reader.open(blobId);
		IPath entryPath = new org.eclipse.core.runtime.Path(treeWalkPath);
		// The first path segment is taken as the project folder. For example,
		// "P/process/job_0.1.item" is written to "<worktree>/P/temp/job_0.1.item". Only the file
		// name is kept, so same-named entries from different folders replace one another.
		String projectSeg =  entryPath.segment(0);
		File projectFile = new File(repo.getWorkTree(), projectSeg);
		File tempFile = new File(projectFile, "temp");

		if(!tempFile.exists())
			tempFile.mkdirs();

		final FS fileSystem = repo.getFS();
		final WorkingTreeOptions options = repo.getConfig().get(WorkingTreeOptions.KEY);
		// Symlinks become links only when core.symlinks is true. The link is created in temp
		// under the entry's file name.
		if (mode == FileMode.SYMLINK
				&& options.getSymLinks() == CoreConfig.SymLinks.TRUE) {
			byte[] bytes = loader.getBytes();
			String target = RawParseUtils.decode(bytes);
			fileSystem.createSymLink(new File(tempFile, file.getName()), target);
		} else {

			// Content goes first to a "._<name>" file in the same temp folder and is then renamed
			// onto the final name. This keeps a half-written file from appearing under the final
			// name.
			File tmpFile = File.createTempFile("._"+file.getName(), null, tempFile);
			File desFile = new File(tempFile, file.getName());
			FileOutputStream rawChannel = new FileOutputStream(tmpFile);
			OutputStream output = rawChannel;
			// CR/LF conversion is applied only when core.autocrlf is true. Any other setting
			// writes the blob bytes unchanged.
			if (options.getAutoCRLF() == CoreConfig.AutoCRLF.TRUE)
				output = new AutoCRLFOutputStream(output);
			try {
				loader.copyTo(output);
			} finally {
				// Closing the wrapper also closes the underlying file stream.
				output.close();
			}

			FileUtils.rename(tmpFile, desFile);

		}


	}


}
