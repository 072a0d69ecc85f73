/*
 * Groups a user's preference choices into four separate lists of InterestPreferenceModel, three of
 * interests and one of occasions, each read and replaced whole through its accessor.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class PreferencesModel implements Serializable {

    /**
     * Field names start with a capital letter, and the setters assign them without this. because
     * Java is case-sensitive, so a parameter like interests0 doesn't shadow Interests0. Each list
     * is stored as passed, not copied.
     */
    private List<InterestPreferenceModel> Interests0;
    private List<InterestPreferenceModel> Interests1;
    private List<InterestPreferenceModel> Interests2;
    private List<InterestPreferenceModel> Occasions3;

    public PreferencesModel() {
    }

    public List<InterestPreferenceModel> getInterests0() {
        return Interests0;
    }

    public void setInterests0(List<InterestPreferenceModel> interests0) {
        Interests0 = interests0;
    }

    public List<InterestPreferenceModel> getInterests1() {
        return Interests1;
    }

    public void setInterests1(List<InterestPreferenceModel> interests1) {
        Interests1 = interests1;
    }

    public List<InterestPreferenceModel> getInterests2() {
        return Interests2;
    }

    public void setInterests2(List<InterestPreferenceModel> interests2) {
        Interests2 = interests2;
    }

    public List<InterestPreferenceModel> getOccasions3() {
        return Occasions3;
    }

    public void setOccasions3(List<InterestPreferenceModel> occasions3) {
        Occasions3 = occasions3;
    }
}
