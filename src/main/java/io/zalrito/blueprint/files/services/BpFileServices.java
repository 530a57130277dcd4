/*
 * Reads and writes files through the file store in two kinds, temporary (FileInfoTmp) and standard
 * (FileInfoStd). saveFile promotes a temporary file by reading it and writing its content as a new
 * standard file, returning the new URI; URIs of any other kind pass through unchanged.
 */
package io.zalrito.blueprint.files.services;

import io.vertigo.commons.transaction.Transactional;
import io.vertigo.core.node.component.Component;
import io.vertigo.datastore.filestore.FileStoreManager;
import io.vertigo.datastore.filestore.definitions.FileInfoDefinition;
import io.vertigo.datastore.filestore.model.FileInfo;
import io.vertigo.datastore.filestore.model.FileInfoURI;
import io.vertigo.datastore.filestore.model.VFile;

import javax.inject.Inject;

@Transactional
public class BpFileServices implements Component {
	@Inject
	private FileStoreManager fileStoreManager;

	public FileInfo getStdFile(final Long filId) {
		return fileStoreManager.read(new FileInfoURI(FileInfoDefinition.findFileInfoDefinition(FileInfoStd.class), filId));
	}

	public FileInfo saveStdFile(final VFile file) {
		return fileStoreManager.create(new FileInfoStd(file));
	}

	public FileInfoURI saveFile(final FileInfoURI fileUri) {
		if (isTempFile(fileUri)) {
			return saveStdFile(getFile(fileUri).getVFile()).getURI();
		}
		return fileUri;
	}

	public FileInfo getFile(final FileInfoURI fileUri) {
		return fileStoreManager.read(fileUri);
	}

	public FileInfo saveFileTmp(final VFile file) {
		return fileStoreManager.create(new FileInfoTmp(file));
	}

	/**
	 * The name looked for is "Fi" plus the class's simple name, so renaming FileInfoTmp changes
	 * which definition counts as temporary.
	 */
	private static boolean isTempFile(final FileInfoURI fileUri) {
		return fileUri.getDefinition().getName().equals("Fi" + FileInfoTmp.class.getSimpleName());
	}
}
