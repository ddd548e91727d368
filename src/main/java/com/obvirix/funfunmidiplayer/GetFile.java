/*
 * Finds the MIDI file just before or after a given file in its own folder, or a random one from
 * that folder when the shuffle option is on. Both methods list the parent directory through the
 * extension filter, sort the names and locate the current name by binary search. They then either
 * draw a random index or step one place. When no other file qualifies, the input path is returned
 * unchanged.
 */
package com.obvirix.funfunmidiplayer;

import com.obvirix.funfunmidioption.Option;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class GetFile {
	public class MidiFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			// The match ignores case, so "SONG.MID", "a.midi" and "b.Kar" are all accepted.
			if (filename.toLowerCase().endsWith(".mid") ||
					filename.toLowerCase().endsWith(".midi") ||
					filename.toLowerCase().endsWith(".kar")) {
				return true;
			}
			return false;
		}
		
	}

	public String getPreviousFile(String file_name) {
		String retFileName = file_name;
		File file = new File(file_name);
		// file_name must have a directory part, because the folder to scan is taken from its
		// parent.
		File pathDir = new File(file.getParent());
		MidiFileFilter midFileFilter = new MidiFileFilter();
		String[] strMidiFiles = pathDir.list(midFileFilter);
		// list returns null when the parent cannot be listed as a directory. A folder holding one
		// matching file or none leaves nothing to move to.
		if (strMidiFiles == null || strMidiFiles.length <= 1)
			return retFileName;
		Arrays.sort(strMidiFiles);
		// binarySearch needs the sort above. A name missing from the list gives a negative index,
		// so the stepping branch keeps the input path.
		int nIndex = Arrays.binarySearch(strMidiFiles, file.getName());
		if (Option.getInstance().doesPlayShuffle()) {
			int nNewIndex = Utility.getRandomInt (0, strMidiFiles.length);
			// If the draw lands on the current file, one more draw is made.
			if (nNewIndex == nIndex) {
				nNewIndex = Utility.getRandomInt (0, strMidiFiles.length);
			}
			if (nNewIndex >= 0 && nNewIndex < strMidiFiles.length) {
				retFileName = pathDir.getPath() + "/" + strMidiFiles[nNewIndex];
			}
		}
		else {
			// Example with sorted [a.mid, b.mid, c.mid]: from b.mid (index 1) this gives a.mid.
			// From a.mid (index 0) the input path stays.
			if (nIndex > 0 && nIndex < strMidiFiles.length) {
				retFileName = pathDir.getPath() + "/" + strMidiFiles[nIndex - 1];
			}
		}
		return retFileName;
	}
	
	public String getNextFile(String file_name) {
		String retFileName = file_name;		
		File file = new File(file_name);
		File pathDir = new File(file.getParent());
		MidiFileFilter midFileFilter = new MidiFileFilter();
		String[] strMidiFiles = pathDir.list(midFileFilter);
		if (strMidiFiles == null || strMidiFiles.length <= 1)
			return retFileName;
		Arrays.sort(strMidiFiles);
		int nIndex = Arrays.binarySearch(strMidiFiles, file.getName());
		if (Option.getInstance().doesPlayShuffle()) {
			int nNewIndex = Utility.getRandomInt (0, strMidiFiles.length);
			if (nNewIndex == nIndex) {
				nNewIndex = Utility.getRandomInt (0, strMidiFiles.length);
			}
			if (nNewIndex >= 0 && nNewIndex < strMidiFiles.length) {
				retFileName = pathDir.getPath() + "/" + strMidiFiles[nNewIndex];
			}
		}
		else {	
			// From c.mid (index 2) the test 3 < 3 fails, so the last file returns itself.
			if (nIndex >= 0 && nIndex + 1 < strMidiFiles.length) {
				retFileName = pathDir.getPath() + "/" + strMidiFiles[nIndex + 1];
	}
		}
		return retFileName;
	}}
