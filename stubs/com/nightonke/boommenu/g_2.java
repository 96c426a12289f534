// Stand-in for the boom-menu library's listener (see BoomMenuButton): a() hidden, d() shown,
// f(index, button) a button tapped.
package com.nightonke.boommenu;

import com.nightonke.boommenu.c.a;

public interface g_2 {
    void a();

    void b();

    void c();

    void d();

    void e();

    void f(int index, a button);
}
