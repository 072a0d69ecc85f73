// Stand-in for the Urban Airship SDK (com.urbanairship), not the real SDK: only the members the app
// calls, so its push code compiles and runs without the vendor library.
package com.urbanairship.push;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Keeps the channel tags and tag groups in memory. */
public class PushManager {
    private final Set<String> tags = new HashSet<>();
    private final Map<String, Set<String>> tagGroups = new HashMap<>();
    private boolean userNotificationsEnabled;

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public TagEditor editTags() {
        return new TagEditor();
    }

    public TagGroupsEditor editTagGroups() {
        return new TagGroupsEditor();
    }

    public class TagEditor {
        private final Set<String> toAdd = new HashSet<>();
        private final Set<String> toRemove = new HashSet<>();

        public TagEditor addTag(String tag) {
            toAdd.add(tag);
            toRemove.remove(tag);
            return this;
        }

        public TagEditor addTags(Set<String> newTags) {
            for (String tag : newTags) {
                addTag(tag);
            }
            return this;
        }

        public TagEditor removeTag(String tag) {
            toRemove.add(tag);
            toAdd.remove(tag);
            return this;
        }

        public TagEditor removeTags(Set<String> oldTags) {
            for (String tag : oldTags) {
                removeTag(tag);
            }
            return this;
        }

        /**
         * Updates only this object's in-memory set, which starts empty on every launch; the real
         * SDK persists channel tags and sends them to Airship with the next channel registration
         * update.
         */
        public void apply() {
            synchronized (PushManager.this) {
                tags.addAll(toAdd);
                tags.removeAll(toRemove);
            }
        }
    }

    public class TagGroupsEditor {
        private final Map<String, Set<String>> toAdd = new HashMap<>();
        private final Map<String, Set<String>> toRemove = new HashMap<>();
        private final Map<String, Set<String>> toSet = new HashMap<>();

        public TagGroupsEditor addTag(String group, String tag) {
            return addTags(group, java.util.Collections.singleton(tag));
        }

        public TagGroupsEditor addTags(String group, Set<String> groupTags) {
            get(toAdd, group).addAll(groupTags);
            return this;
        }

        public TagGroupsEditor removeTag(String group, String tag) {
            return removeTags(group, java.util.Collections.singleton(tag));
        }

        public TagGroupsEditor removeTags(String group, Set<String> groupTags) {
            get(toRemove, group).addAll(groupTags);
            return this;
        }

        /** A null tag clears the group. */
        public TagGroupsEditor setTag(String group, String tag) {
            Set<String> set = new HashSet<>();
            if (tag != null) {
                set.add(tag);
            }
            toSet.put(group, set);
            return this;
        }

        public void apply() {
            synchronized (PushManager.this) {
                for (Map.Entry<String, Set<String>> entry : toSet.entrySet()) {
                    tagGroups.put(entry.getKey(), new HashSet<>(entry.getValue()));
                }
                for (Map.Entry<String, Set<String>> entry : toAdd.entrySet()) {
                    get(tagGroups, entry.getKey()).addAll(entry.getValue());
                }
                for (Map.Entry<String, Set<String>> entry : toRemove.entrySet()) {
                    get(tagGroups, entry.getKey()).removeAll(entry.getValue());
                }
            }
        }

        private Set<String> get(Map<String, Set<String>> map, String group) {
            Set<String> set = map.get(group);
            if (set == null) {
                set = new HashSet<>();
                map.put(group, set);
            }
            return set;
        }
    }
}
