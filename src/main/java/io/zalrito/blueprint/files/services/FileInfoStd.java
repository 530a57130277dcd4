/*
 * Wraps a file as a standard one: the constructor attaches the file-info definition registered for
 * this class, and the file store handles it under that definition.
 */
package io.zalrito.blueprint.files.services;

import io.vertigo.datastore.filestore.definitions.FileInfoDefinition;
import io.vertigo.datastore.filestore.model.VFile;
import io.vertigo.datastore.impl.filestore.model.AbstractFileInfo;

public final class FileInfoStd extends AbstractFileInfo {
	private static final long serialVersionUID = 1L;

	public FileInfoStd(final VFile vFile) {
		super(FileInfoDefinition.findFileInfoDefinition(FileInfoStd.class), vFile);
	}
}
