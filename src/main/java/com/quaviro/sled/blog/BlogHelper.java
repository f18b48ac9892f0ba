package com.quaviro.sled.blog;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.model.BlogModelV1;

/**
 * Small rules of the blog module.
 */
public class BlogHelper {

    /** The group whose shared drive holds the blog's files: the posting group's id, else null. */
    public static String getDiskGroupId(BlogModelV1 blogModel) {
        if (CommonStatic.accountTypeToTalkWithType(blogModel.getAccountType()) == CommonStatic.TALK_WITH_TYPE_GROUP)
            return blogModel.getAccountId();
        return null;
    }
}
