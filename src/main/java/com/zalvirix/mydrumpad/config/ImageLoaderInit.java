package com.zalvirix.mydrumpad.config;

import android.content.Context;

import com.c.a.b.a.g;
import com.c.a.b.c.b_2;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

public final class ImageLoaderInit {
    public static void initImageLoader(Context context) {
        // The options object is built first because the configuration builder below takes it as an
        // argument.
        c_2 options = new c_2.a_2()
                .a(new b_2(200))
                .b(true)
                .c(true)
                .a();
        e_2 config = new e_2.a_2(context)
                .a(5)
                .a(options)
                .a()
                .a(g.LIFO)
                .b();
        d_2.a().a(config);
    }
}
