/*
 * Converts a FileInfoURI to its URN string for storage and back. Both directions map absence to
 * null: a null URI stores null, and a null or blank stored string reads as null.
 */
package io.zalrito.blueprint.smarttypes;

import io.vertigo.core.lang.BasicType;
import io.vertigo.core.lang.BasicTypeAdapter;
import io.vertigo.datastore.filestore.model.FileInfoURI;

public class FileInfoURISqlAdapter implements BasicTypeAdapter<FileInfoURI, String> {
	@Override
	public FileInfoURI toJava(final String storedUrn, final Class<FileInfoURI> type) {
		if (storedUrn == null || storedUrn.isBlank()) {
			return null;
		}
		return FileInfoURI.fromURN(storedUrn);
	}

	@Override
	public String toBasic(final FileInfoURI fileInfoURI) {
		if (fileInfoURI != null) {
			return fileInfoURI.toURN();
		}
		return null; // Return null for null values
	}

	public BasicType getBasicType() {
		return BasicType.String;
	}
}
