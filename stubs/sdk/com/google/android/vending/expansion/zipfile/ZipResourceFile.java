// Stand-in for Google's expansion zip-file library (not served): reads the entries of a real
// zip file (over java.util.zip) and their data.
package com.google.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile
{
	/** One entry as the zip's central directory stores it; mCRC32 is -1 when none is stored. */
	public static final class ZipEntryRO
	{
		public final String mFileName;
		public final long mCRC32;
		public final long mCompressedLength;
		public final long mUncompressedLength;
		private final String mZipFileName;

		ZipEntryRO(String zipFileName, ZipEntry entry)
		{
			mZipFileName = zipFileName;
			mFileName = entry.getName();
			mCRC32 = entry.getCrc();
			mCompressedLength = entry.getCompressedSize();
			mUncompressedLength = entry.getSize();
		}

		public String getZipFileName()
		{
			return mZipFileName;
		}
	}

	private final ZipFile mZipFile;
	private final ZipEntryRO[] mEntries;

	public ZipResourceFile(String zipFileName) throws IOException
	{
		mZipFile = new ZipFile(zipFileName);
		List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
		for (Enumeration<? extends ZipEntry> e = mZipFile.entries(); e.hasMoreElements();)
			entries.add(new ZipEntryRO(zipFileName, e.nextElement()));
		mEntries = entries.toArray(new ZipEntryRO[entries.size()]);
	}

	public ZipEntryRO[] getAllEntries()
	{
		return mEntries;
	}

	/** The uncompressed data of the named entry. */
	public InputStream getInputStream(String assetPath) throws IOException
	{
		// An unknown assetPath throws NullPointerException here, as ZipFile is handed a null
		// entry; the library's ZipResourceFile returns null for it.
		return mZipFile.getInputStream(mZipFile.getEntry(assetPath));
	}
}
