package com.quaviro.sled.module;

public interface IDisk2Api {
}
