package io.zalrito.blueprint.files.domain;

import io.vertigo.core.lang.Cardinality;
import io.vertigo.core.lang.DataStream;
import io.vertigo.core.lang.Generated;
import io.vertigo.datamodel.data.model.Entity;
import io.vertigo.datamodel.data.model.UID;
import io.vertigo.datamodel.data.stereotype.DisplayField;
import io.vertigo.datamodel.data.stereotype.Field;
import io.vertigo.datamodel.data.stereotype.SortField;
import io.vertigo.datamodel.data.util.DataModelUtil;

import java.time.Instant;

@Generated
public final class BpMediaFileInfo implements Entity {

	private static final long serialVersionUID = 1L;
	private Long mfiId;
	private String fileName;
	private String mimeType;
	private Long length;
	private Instant lastModified;
	private String filePath;
	private DataStream fileData;

	@Override
	public UID<BpMediaFileInfo> getUID() {
		return UID.of(this);
	}

	@Field(smartType = "STyBpId", type = "ID", cardinality = Cardinality.ONE, label = "Id")
	public Long getMfiId() {
		return mfiId;
	}

	public void setMfiId(final Long aMfiId) {
		mfiId = aMfiId;
	}

	@Field(smartType = "STyBpLabel", cardinality = Cardinality.ONE, label = "Name")
	@SortField
	@DisplayField
	public String getFileName() {
		return fileName;
	}

	public void setFileName(final String aFileName) {
		fileName = aFileName;
	}

	@Field(smartType = "STyBpLabel", cardinality = Cardinality.ONE, label = "MimeType")
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(final String aMimeType) {
		mimeType = aMimeType;
	}

	@Field(smartType = "STyBpFileSize", cardinality = Cardinality.ONE, label = "Size")
	public Long getLength() {
		return length;
	}

	public void setLength(final Long aLength) {
		length = aLength;
	}

	@Field(smartType = "STyBpInstant", cardinality = Cardinality.ONE, label = "Modification Date")
	public Instant getLastModified() {
		return lastModified;
	}

	public void setLastModified(final Instant aLastModified) {
		lastModified = aLastModified;
	}

	@Field(smartType = "STyBpFilePath", label = "path")
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(final String aFilePath) {
		filePath = aFilePath;
	}

	@Field(smartType = "STyBpFileData", label = "data")
	public DataStream getFileData() {
		return fileData;
	}

	public void setFileData(final DataStream aFileData) {
		fileData = aFileData;
	}

	@Override
	public String toString() {
		return DataModelUtil.toString(this);
	}

}
