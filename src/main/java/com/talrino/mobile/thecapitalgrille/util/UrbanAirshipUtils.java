/*
 * Static helpers that change the device's Airship tags, either plain tags or tags inside a named
 * group, through the shared instance's push manager. Each method opens a fresh editor, makes
 * exactly one change and applies it, so several calls in a row mean several separate edits rather
 * than one batch.
 */
package com.talrino.mobile.thecapitalgrille.util;

import com.urbanairship.UAirship;

import java.util.Set;

/**
 * Helper class to interact with Urban Airship.
 */
public class UrbanAirshipUtils {
    
    public static void addTag(String tag) {
        UAirship.shared().getPushManager().editTags().addTag(tag).apply();
    }

    public static void removeTag(String tag) {
        UAirship.shared().getPushManager().editTags().removeTag(tag).apply();
    }

    public static void addTags(Set<String> tags) {
        UAirship.shared().getPushManager().editTags().addTags(tags).apply();
    }

    public static void removeTags(Set<String> tags) {
        UAirship.shared().getPushManager().editTags().removeTags(tags).apply();
    }
    
    public static void addTagToTagGroup(String tagGroup, String tag) {
        UAirship.shared().getPushManager().editTagGroups().addTag(tagGroup, tag).apply();
    }

    public static void removeTagToTagGroup(String tagGroup, String tag) {
        UAirship.shared().getPushManager().editTagGroups().removeTag(tagGroup, tag).apply();
    }

    public static void addTagsToTagGroup(String tagGroup, Set<String> tags) {
        UAirship.shared().getPushManager().editTagGroups().addTags(tagGroup, tags).apply();
    }

    public static void removeTagsToTagGroup(String tagGroup, Set<String> tags) {
        UAirship.shared().getPushManager().editTagGroups().removeTags(tagGroup, tags).apply();
    }

    /**
     * Passes null in place of a tag for the group, the one helper here that does not name the tags
     * it affects.
     */
    public static void clearTagsToTagGroup(String tagGroup) {
        UAirship.shared().getPushManager().editTagGroups().setTag(tagGroup, null).apply();
    }
}
