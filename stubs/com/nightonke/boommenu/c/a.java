// Stand-in for the boom-menu library's button type (see BoomMenuButton).
package com.nightonke.boommenu.c;

public abstract class a {
}
