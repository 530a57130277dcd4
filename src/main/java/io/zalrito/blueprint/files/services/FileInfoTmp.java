/*
 * Wraps a file as a temporary one: the constructor attaches the definition registered for this
 * class, which the temporary-file check in BpFileServices recognises by name.
 */
package io.zalrito.blueprint.files.services;

import io.vertigo.datastore.filestore.definitions.FileInfoDefinition;
import io.vertigo.datastore.filestore.model.VFile;
import io.vertigo.datastore.impl.filestore.model.AbstractFileInfo;

public final class FileInfoTmp extends AbstractFileInfo {
	private static final long serialVersionUID = 1L;

	public FileInfoTmp(final VFile vFile) {
		super(FileInfoDefinition.findFileInfoDefinition(FileInfoTmp.class), vFile);
	}
}
