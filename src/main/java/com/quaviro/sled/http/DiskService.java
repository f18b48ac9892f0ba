package com.quaviro.sled.http;

public class DiskService {
}
