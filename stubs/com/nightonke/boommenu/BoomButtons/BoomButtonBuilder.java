// Stand-in for the boom-menu library's button builder type (see BoomMenuButton).
package com.nightonke.boommenu.BoomButtons;

public abstract class BoomButtonBuilder {
}
