#!/usr/bin/env python3
"""View binding classes from the app's layouts, as Android's build generates them.

    viewbinding.py <res dir> <output dir>

layout/foo_bar.xml -> com.ralvaro.smartersprotv.databinding.FooBarBinding with inflate(inflater),
inflate(inflater, parent, attachToParent), bind(view), root, and one field per view with an
android:id (foo_bar or fooBar -> fooBar), typed as its tag; <include android:id> -> the included
layout's binding.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

PKG = "com.ralvaro.smartersprotv"
ANDROID = "{http://schemas.android.com/apk/res/android}"
VIEW_PKG = {"View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView"}


def camel(name, upper=False):
    parts = [p for p in name.split("_") if p]
    s = parts[0] + "".join(p[:1].upper() + p[1:] for p in parts[1:])
    return s[:1].upper() + s[1:] if upper else s


def view_class(tag):
    if "." in tag:
        return tag
    if tag in VIEW_PKG:
        return "android.view." + tag
    if tag == "WebView":
        return "android.webkit.WebView"
    return "android.widget." + tag


def layout_ref(value):
    return value.split("/", 1)[1] if value and "/" in value else None


def fields_of(root):
    fields = []
    for el in root.iter():
        vid = el.get(ANDROID + "id")
        if not vid or not vid.startswith("@+id/") and not vid.startswith("@id/"):
            continue
        name = vid.split("/", 1)[1]
        if el.tag == "include":
            typ = camel(layout_ref(el.get("layout")), True) + "Binding"
        elif el.tag in ("merge", "fragment", "requestFocus"):
            continue
        else:
            typ = view_class(el.tag)
        if all(f[0] != camel(name) for f in fields):
            fields.append((camel(name), typ, name, el.tag == "include"))
    return fields


def generate(path, out):
    layout = os.path.splitext(os.path.basename(path))[0]
    cls = camel(layout, True) + "Binding"
    root = ET.parse(path).getroot()
    root_type = view_class(root.tag)
    fields = fields_of(root)
    lines = [f"package {PKG}.databinding", "",
             "import android.view.LayoutInflater", "import android.view.View",
             "import android.view.ViewGroup", "import androidx.viewbinding.ViewBinding",
             f"import {PKG}.R", "",
             f"class {cls} private constructor("]
    lines.append(f"    private val rootView: {root_type},")
    for name, typ, _, _ in fields:
        lines.append(f"    @JvmField val {name}: {typ},")
    lines += [") : ViewBinding {",
              f"    override fun getRoot(): {root_type} = rootView", "",
              "    companion object {",
              "        @JvmStatic",
              f"        fun inflate(inflater: LayoutInflater): {cls} = inflate(inflater, null, false)", "",
              "        @JvmStatic",
              f"        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): {cls} {{",
              f"            val view = inflater.inflate(R.layout.{layout}, parent, false)",
              "            if (attachToParent) parent?.addView(view)",
              "            return bind(view)",
              "        }", "",
              "        @JvmStatic",
              f"        fun bind(view: View): {cls} = {cls}(",
              f"            view as {root_type},"]
    for name, typ, rid, include in fields:
        found = f"view.findViewById<View>(R.id.{rid})" if rid != root.get(ANDROID + "id", "").split("/")[-1] else "view"
        if include:
            lines.append(f"            {typ}.bind({found}),")
        else:
            lines.append(f"            {found} as {typ},")
    lines += ["        )", "    }", "}", ""]
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, cls + ".kt"), "w") as f:
        f.write("\n".join(lines))


def main():
    res, out = sys.argv[1], os.path.join(sys.argv[2], *PKG.split("."), "databinding")
    if os.path.isdir(out):
        for old in os.listdir(out):
            os.remove(os.path.join(out, old))
    layouts = os.path.join(res, "layout")
    for name in sorted(os.listdir(layouts)) if os.path.isdir(layouts) else []:
        if name.endswith(".xml") and ET.parse(os.path.join(layouts, name)).getroot().tag != "merge":
            generate(os.path.join(layouts, name), out)


if __name__ == "__main__":
    main()
