/*
 * Groups stateless callback interfaces used by the wine moments and add-wine screens. They cover
 * deleting, liking, unliking and reporting a moment, passing a chosen wine name, detail, note or
 * location back as a string, and reloading the vault.
 */
package com.talrino.mobile.thecapitalgrille.interfaces;

public class WineMomentsListener {

    public interface DeleteMomentListener {

        void deleteMoment(String id);
    }

    public interface LikeMomentListener {


        /**
         * Each call carries the moment id along with the list position it was triggered from.
         */
        void likeMoment(String id, int position);
        void unlikeMoment(String id,int position);
    }

    public interface OnReportedMoment {

        void onReportedMoment();
    }


    public interface OnBackToAddWineListener {

        void onSelectWineFromList(String wineName);
    }

    public interface OnBackToAddWineFromInput{

        void onAddWinefromInput(String wineName);
    }

    /**
     * One listener receives the chosen varietal, vintage or region; which method is called tells
     * the receiver which field the string fills, even though every parameter is named wineName.
     */
    public interface OnBackToAddWineDetailsCategoryListener{

        void onAddWineVarietal(String wineName);

        void onAddWineVintage(String wineName);

        void onAddWineRegion(String wineName);
    }

    public interface OnBackToAddWineDetailsNote{

        void onAddWineNote(String wineName);
    }

    public interface OnBackToAddLocation{

        void onAddLocation(String location);
    }

    public interface LoadMyVault {

        void loadMyVault();
    }

}
