package com.norrifen.utils;

import java.io.File;

public class FileTools {
	public static final String separator = File.separator;
}
