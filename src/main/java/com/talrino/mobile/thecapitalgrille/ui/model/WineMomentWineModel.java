package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.WineModel;

import java.io.Serializable;

/**
 * The wine of a wine moment as entered or picked by the user; sent as the moment's wine.
 */
public class WineMomentWineModel extends WineModel implements Serializable {
}
