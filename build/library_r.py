"""Writes an R class for each library package from the library's R.txt, with the final ids that
aapt gave the app (OUT/R.txt), as the Android build does for libraries."""
import glob
import os
import re
import sys

out = sys.argv[1]
final = {}
for line in open(os.path.join(out, "R.txt")):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    final[(rtype, name)] = (kind, value)

packages = {}
for rtxt in sorted(glob.glob(os.path.join(out, "aar", "*", "R.txt"))):
    manifest = open(os.path.join(os.path.dirname(rtxt), "AndroidManifest.xml")).read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    if package == "com.cc1.dashcam":
        continue
    classes = packages.setdefault(package, {})
    for line in open(rtxt):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in final:
            kind, value = final[(parts[1], parts[2])]
            value = "new int[] " + value if kind == "int[]" else value
            classes.setdefault(parts[1], {})[parts[2]] = f"        public static {kind} {parts[2]} = {value};"

for package, classes in packages.items():
    folder = os.path.join(out, "generated-sources", "r", *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for rtype, fields in sorted(classes.items()):
            f.write(f"    public static final class {rtype} {{\n" + "\n".join(fields.values()) + "\n    }\n")
        f.write("}\n")
