package com.quaviro.sled.http.file;

public class FileDownloader {
}
