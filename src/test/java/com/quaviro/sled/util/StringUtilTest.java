/*
 * Pins the text helpers of StringUtil, AtSpan and UITools with literal inputs and expected
 * outputs.
 */
package com.quaviro.sled.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaviro.sled.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The text rules the sign-in screen and the message lists rest on: templates, blank checks,
 * id comparisons and the no-Chinese rule of the password field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class StringUtilTest {

    @Test
    public void templatesTakeIndexedOrFormatPlaceholders() {
        // {n} takes the n-th argument and %s works as in String.format; a {1} with only one
        // argument is left as written, and a null template gives an empty string.
        assertEquals("sent to Ann, 3 files", StringUtil.format("sent to {0}, {1} files", "Ann", 3));
        assertEquals("code 42", StringUtil.format("code %s", "42"));
        assertEquals("{1} stays", StringUtil.format("{1} stays", "only one"));
        assertEquals("", StringUtil.format(null, "x"));
    }

    @Test
    public void blankAndIdChecksTreatNullAndEmptyAlike() {
        assertTrue(StringUtil.isNullOrWhiteSpace(null));
        // Whitespace alone, tabs included, counts as blank; any other character makes the text
        // non-blank.
        assertTrue(StringUtil.isNullOrWhiteSpace(" \t"));
        assertFalse(StringUtil.isNullOrWhiteSpace(" a "));

        // The plain variant compares case-sensitively (U1 against u1 fails) while treating null
        // and empty as equal; only the UpperLowerCase variant ignores case.
        assertTrue(StringUtil.isEqualsNoCaseEmptyOrNull(null, ""));
        assertTrue(StringUtil.isEqualsNoCaseEmptyOrNull("u1", "u1"));
        assertFalse(StringUtil.isEqualsNoCaseEmptyOrNull("U1", "u1"));
        assertTrue(StringUtil.isEqualsNoCaseEmptyOrNullOrUpperLowerCase("MP4", "mp4"));
    }

    @Test
    public void passwordFieldRuleSeesChineseCharacters() {
        assertTrue(StringUtil.isCN("abc\u4e2d"));
        assertFalse(StringUtil.isCN("p@ssw0rd"));
        // getMaxLength keeps the first 6 characters and adds three dots when the text is longer;
        // toBoolean takes uppercase TRUE as true but not yes.
        assertEquals("abcdef...", StringUtil.getMaxLength("abcdefgh", 6));
        assertTrue(StringUtil.toBoolean("TRUE"));
        assertFalse(StringUtil.toBoolean("yes"));
    }

    @Test
    public void conversationDraftsShowMentionsByName() {
        // A mention with a name shows as @name, one with only an id falls back to @id, and the
        // @#{...}# form shows its name too; text without mentions comes back unchanged.
        String draft = "hi @{\"id\":\"u1\",\"name\":\"Ann\"} and @{\"id\":\"u2\"}, see @#{\"name\":\"all\"}#";
        assertEquals("hi @Ann and @u2, see @all", AtSpan.replaceDisplay(draft));
        assertEquals("plain text", AtSpan.replaceDisplay("plain text"));
    }

    @Test
    public void textByNameFallsBackToTheNameAndFillsArguments() {
        // No string resource has this name, so the name itself is the text.
        assertEquals("no_such_text_{0}", UITools.getString("no_such_text_{0}"));
        // The {0} placeholder is filled after the name fallback, so the argument 7 appears in the
        // text made from the name.
        assertEquals("no_such_text_7", UITools.getString("no_such_text_{0}", 7));
    }
}
