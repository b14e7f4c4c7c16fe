/*
 * Decodes a VCDIFF patch against a source file and writes the result to a target file. readBytes
 * reads the source and the patch fully into memory first. applyPatch turns any I/O or decoder
 * failure into a false result and removes whatever target was written.
 */
package com.fendavan.utils;

import android.util.Log;

import com.davidehrmann.vcdiff.VCDiffDecoderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Applies a VCDIFF (RFC 3284) patch: the source file is the dictionary the patch was made against.
 */
public class OpenVCDiffWrapper {

	private static final String TAG = "OpenVCDiffWrapper";

	public OpenVCDiffWrapper() {
	}

	/**
	 * Writes the decoded target file. Returns false, and leaves no target file, when the files
	 * cannot be read or the patch does not fit the source.
	 */
	public boolean applyPatch(String sourceFile, String patchFile, String targetFile) {
		File target = new File(targetFile);
		try {
			byte[] source = readBytes(new File(sourceFile));
			byte[] patch = readBytes(new File(patchFile));
			OutputStream out = new FileOutputStream(target);
			try {
				// The decoder writes straight into the target file, so a failure partway through
				// leaves a partial file, which the delete below removes.
				VCDiffDecoderBuilder.builder().buildSimple().decode(source, patch, out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Patch " + patchFile + " failed: " + e.getMessage());
		} catch (RuntimeException e) {
			Log.e(TAG, "Patch " + patchFile + " failed: " + e);
		}
		target.delete();
		return false;
	}

	private static byte[] readBytes(File file) throws IOException {
		// The buffer is sized to the file length, so reading a whole file needs no regrowth.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) file.length());
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, and the > 0 test stops the loop there.
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}
