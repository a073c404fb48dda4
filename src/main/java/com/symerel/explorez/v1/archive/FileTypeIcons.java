/*
 * Maps file extensions to mipmap icon resources. A static map, filled once when the class loads,
 * holds dot-prefixed lowercase extension keys. getIcon(File) extracts the extension with
 * FileUtils.getExtension and delegates to getIcon(String), which returns the mapped resource or
 * the generic file icon.
 */
package com.symerel.explorez.v1.archive;

import android.util.Log;

import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.util.FileUtils;

import java.io.File;
import java.util.HashMap;

public class FileTypeIcons {

	private static final String TAG = FileTypeIcons.class.getSimpleName();
	/**
	 * Static and filled only by the static block below. Keys are compared exactly, so case and the
	 * leading dot both matter.
	 */
	private static HashMap<String, Integer> iconByExtension = new HashMap<String, Integer>();
	String[] knownExtensions = {
            "3g2",
			"3gp",
			"ai",
			"air",
			"asf",
			"avi",
			"bib",
			"cls",
			"csv",
			"deb",
			"djvu",
			"dmg",
			"doc",
			"docx",
			"dwf",
			"dwg",
			"eps",
			"epub",
			"exe",
			"f",
			"f77",
			"f90",
			"flac",
			"flv",
			"gif",
			"gz",
			"ico",
			"indd",
			"iso",
			"jpeg",
			"jpg",
			"key",
			"log",
			"m4a",
			"m4v",
			"midi",
			"mkv",
    		"mov",
			"mp3",
			"mp4",
            "mpeg",
			"mpg",
			"msi",
			"odp",
			"ods",
			"odt",
			"oga",
			"ogg",
			"ogv",
			"pdf",
			"png",
			"pps",
			"ppsx",
			"ppt",
			"pptx",
			"psd",
			"pub",
			"py",
			"qt",
			"ra",
			"ram",
			"rar",
			"rm",
			"rpm",
			"rtf",
			"rv",
			"skp",
			"spx",
			"sql",
			"sty",
			"tar",
			"tex",
			"tgz",
			"tiff",
			"ttf",
			"txt",
			"vob",
			"wav",
			"xls",
			"xlsx",
			"xml",
			"xpi",
			"zip",
	};


	static {
		// Every key carries a leading dot, e.g. .pdf, so a lookup string without the dot never
		// matches.
		iconByExtension.put(".3g2", R.mipmap.filetype_3g2);
		iconByExtension.put(".3gp", R.mipmap.filetype_3gp);
		iconByExtension.put(".ai", R.mipmap.filetype_ai);
		iconByExtension.put(".air", R.mipmap.filetype_air);
		iconByExtension.put(".apk", R.mipmap.filetype_apk);
		iconByExtension.put(".asf", R.mipmap.filetype_asf);
		iconByExtension.put(".avi", R.mipmap.filetype_avi);
		iconByExtension.put(".bib", R.mipmap.filetype_bib);
		iconByExtension.put(".cls", R.mipmap.filetype_cls);
		iconByExtension.put(".csv", R.mipmap.filetype_csv);
		iconByExtension.put(".deb", R.mipmap.filetype_deb);
		iconByExtension.put(".djvu", R.mipmap.filetype_djvu);
		iconByExtension.put(".dmg", R.mipmap.filetype_dmg);
		iconByExtension.put(".doc", R.mipmap.filetype_doc);
		iconByExtension.put(".docx", R.mipmap.filetype_docx);
		iconByExtension.put(".dwf", R.mipmap.filetype_dwf);
		iconByExtension.put(".dwg", R.mipmap.filetype_dwg);
		iconByExtension.put(".eps", R.mipmap.filetype_eps);
		iconByExtension.put(".epub", R.mipmap.filetype_epub);
		iconByExtension.put(".exe", R.mipmap.filetype_exe);
		iconByExtension.put(".f", R.mipmap.filetype_f);
		iconByExtension.put(".f77", R.mipmap.filetype_f77);
		iconByExtension.put(".f90", R.mipmap.filetype_f90);
		iconByExtension.put(".flac", R.mipmap.filetype_flac);
		iconByExtension.put(".flv", R.mipmap.filetype_flv);
		iconByExtension.put(".gif", R.mipmap.filetype_gif);
		iconByExtension.put(".gz", R.mipmap.filetype_gz);
		iconByExtension.put(".ico", R.mipmap.filetype_ico);
		iconByExtension.put(".indd", R.mipmap.filetype_indd);
		iconByExtension.put(".iso", R.mipmap.filetype_iso);
		iconByExtension.put(".jpeg", R.mipmap.filetype_jpeg);
		iconByExtension.put(".jpg", R.mipmap.filetype_jpg);
		iconByExtension.put(".key", R.mipmap.filetype_key);
		iconByExtension.put(".log", R.mipmap.filetype_log);
		iconByExtension.put(".m4a", R.mipmap.filetype_m4a);
		iconByExtension.put(".m4v", R.mipmap.filetype_m4v);
		iconByExtension.put(".midi", R.mipmap.filetype_midi);
		iconByExtension.put(".mkv", R.mipmap.filetype_mkv);
		iconByExtension.put(".mov", R.mipmap.filetype_mov);
		iconByExtension.put(".mp3", R.mipmap.filetype_mp3);
		iconByExtension.put(".mp4", R.mipmap.filetype_mp4);
		iconByExtension.put(".mpeg", R.mipmap.filetype_mpeg);
		iconByExtension.put(".mpg", R.mipmap.filetype_mpg);
		iconByExtension.put(".msi", R.mipmap.filetype_msi);
		iconByExtension.put(".odp", R.mipmap.filetype_odp);
		iconByExtension.put(".ods", R.mipmap.filetype_ods);
		iconByExtension.put(".odt", R.mipmap.filetype_odt);
		iconByExtension.put(".oga", R.mipmap.filetype_oga);
		iconByExtension.put(".ogg", R.mipmap.filetype_ogg);
		iconByExtension.put(".ogv", R.mipmap.filetype_ogv);
		iconByExtension.put(".pdf", R.mipmap.filetype_pdf);
		iconByExtension.put(".png", R.mipmap.filetype_png);
		iconByExtension.put(".pps", R.mipmap.filetype_pps);
		iconByExtension.put(".ppsx", R.mipmap.filetype_ppsx);
		iconByExtension.put(".ppt", R.mipmap.filetype_ppt);
		iconByExtension.put(".pptx", R.mipmap.filetype_pptx);
		iconByExtension.put(".psd", R.mipmap.filetype_psd);
		iconByExtension.put(".pub", R.mipmap.filetype_pub);
		iconByExtension.put(".py", R.mipmap.filetype_py);
		iconByExtension.put(".qt", R.mipmap.filetype_qt);
		iconByExtension.put(".ra", R.mipmap.filetype_ra);
		iconByExtension.put(".ram", R.mipmap.filetype_ram);
		iconByExtension.put(".rar", R.mipmap.filetype_rar);
		iconByExtension.put(".rm", R.mipmap.filetype_rm);
		iconByExtension.put(".rpm", R.mipmap.filetype_rpm);
		iconByExtension.put(".rtf", R.mipmap.filetype_rtf);
		iconByExtension.put(".rv", R.mipmap.filetype_rv);
		iconByExtension.put(".skp", R.mipmap.filetype_skp);
		iconByExtension.put(".spx", R.mipmap.filetype_spx);
		iconByExtension.put(".sql", R.mipmap.filetype_sql);
		iconByExtension.put(".sty", R.mipmap.filetype_sty);
		iconByExtension.put(".tar", R.mipmap.filetype_tar);
		iconByExtension.put(".tex", R.mipmap.filetype_tex);
		iconByExtension.put(".tgz", R.mipmap.filetype_tgz);
		iconByExtension.put(".tiff", R.mipmap.filetype_tiff);
		iconByExtension.put(".ttf", R.mipmap.filetype_ttf);
		iconByExtension.put(".txt", R.mipmap.filetype_txt);
		iconByExtension.put(".vob", R.mipmap.filetype_vob);
		iconByExtension.put(".wav", R.mipmap.filetype_wav);
		iconByExtension.put(".wmv", R.mipmap.filetype_wmv);
		iconByExtension.put(".xls", R.mipmap.filetype_xls);
		iconByExtension.put(".xlsx", R.mipmap.filetype_xlsx);
		iconByExtension.put(".xml", R.mipmap.filetype_xml);
		iconByExtension.put(".xpi", R.mipmap.filetype_xpi);
		iconByExtension.put(".zip", R.mipmap.filetype_zip);
	}

    /**
     * The result depends on FileUtils.getExtension producing the same form as the keys,
     * dot-prefixed and lowercase; anything else falls back to the generic icon.
     */
    public static Integer getIcon(File file) {
        return getIcon(FileUtils.getExtension(file));
    }

    /**
     * Never returns null: a missing key, including a null extension, yields the generic icon.
     */
    public static Integer getIcon(String fileExtension) {
        // Logs every lookup at debug level.
        Log.d(TAG, " > getMimeTypeIcon() _fileExtension = " + fileExtension);
        // The match is exact and case-sensitive: .pdf returns filetype_pdf, while .PDF or pdf fall
        // through to the generic icon.
        if (iconByExtension.containsKey(fileExtension)) {
            return iconByExtension.get(fileExtension);
        }
        else {
            return R.mipmap.filetype_generic;
        }
    }

}
