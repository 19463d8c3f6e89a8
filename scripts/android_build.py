#!/usr/bin/env python3
"""Android side of the Maven build (there is no Android SDK or Gradle here).

1. Mirrors src/main/java into target/src-main, less the files of pom.xml's exclusion list (argv[1]).
2. Unpacks each AAR of target/aars: its classes.jar and libs/*.jar go into target/classes.
3. Makes aapt1-readable copies of the AARs' res (mechanical transforms), then one `aapt package`
   writes R.java for the app and every library package, and target/android/resources.ap_.
4. Compiles the R classes into target/classes and writes Robolectric's test_config.properties.
Steps 2-4 are skipped while their stamp is newer than the inputs.
"""
import os, re, shutil, subprocess, sys, zipfile, glob

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
AND = os.path.join(T, 'android')
CLASSES = os.path.join(T, 'classes')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.torleria.nativeapp'


def mirror_sources(excluded):
    src = os.path.join(ROOT, 'src/main/java')
    dst = os.path.join(T, 'src-main')
    shutil.rmtree(dst, ignore_errors=True)
    for d, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), src)
            if rel in excluded or not f.endswith(('.kt', '.java')):
                continue
            out = os.path.join(dst, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            os.link(os.path.join(d, f), out)
    os.makedirs(dst, exist_ok=True)


def newest(paths):
    m = 0
    for p in paths:
        if os.path.isfile(p):
            m = max(m, os.path.getmtime(p))
        for d, ds, fs in os.walk(p):
            for x in ds + fs:
                m = max(m, os.path.getmtime(os.path.join(d, x)))
    return m


def missing_framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+):', out))


def transform_values(text, have_attrs, macros):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    text = re.sub(r'<macro\s+name="[^"]+">[^<]*</macro>', '', text)
    for name, val in macros.items():
        text = text.replace('@macro/' + name, val)

    def attr_tag(m):
        tag = m.group(0)
        if 'name="android:' in tag:
            tag = re.sub(r'\s+format="[^"]*"', '', tag)
        return tag
    text = re.sub(r'<attr\b[^>]*>', attr_tag, text)

    def rename(m):
        return m.group(1) + ('android:' + m.group(2) if m.group(2) in have_attrs else 'android_' + m.group(2)) + m.group(3)
    text = re.sub(r'(<attr\s+name=")android:(\w+)(")', rename, text)
    text = re.sub(r'(<item\s+name=")android:(\w+)(")', rename, text)
    return text


def transform_xml(text, have_attrs, macros):
    for name, val in macros.items():
        text = text.replace('@macro/' + name, val)
    text = text.replace('"@id/', '"@+id/')
    return re.sub(r'\sandroid:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in have_attrs else '', text)


def prepare_aar_res(name, res, out, have_attrs, used_missing):
    macros = {}
    for f in glob.glob(os.path.join(res, 'values*/*.xml')):
        for n, v in re.findall(r'<macro\s+name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[n] = v.strip()
    for d, _, files in os.walk(res):
        for f in files:
            p = os.path.join(d, f)
            rel = os.path.relpath(p, res)
            q = os.path.join(out, rel)
            os.makedirs(os.path.dirname(q), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copy(p, q)
                continue
            text = open(p, encoding='utf-8').read()
            if rel.startswith('values'):
                used_missing.update(n for n in re.findall(r'name="android:(\w+)"', text) if n not in have_attrs)
                text = transform_values(text, have_attrs, macros)
            else:
                text = transform_xml(text, have_attrs, macros)
            open(q, 'w', encoding='utf-8').write(text)


def android_build():
    aars = sorted(glob.glob(os.path.join(T, 'aars', '*.aar')))
    shutil.rmtree(AND, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    have_attrs = missing_framework_attrs()
    res_dirs, packages, used_missing = [], [], set()
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        d = os.path.join(AND, 'aar', name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        for jar in [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for e in z.namelist():
                        if not e.startswith('META-INF/MANIFEST') and not e.endswith('/'):
                            z.extract(e, CLASSES)
        res = os.path.join(d, 'res')
        if os.path.isdir(res) and os.listdir(res):
            out = os.path.join(AND, 'res', name)
            prepare_aar_res(name, res, out, have_attrs, used_missing)
            res_dirs.append(out)
            m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read())
            packages.append(m.group(1))
    compat = os.path.join(AND, 'compat-res', 'values')
    os.makedirs(compat)
    with open(os.path.join(compat, 'attrs.xml'), 'w') as f:
        f.write('<resources>\n' + ''.join(f'  <attr name="android_{n}" format="reference|string|integer|boolean|color|float|dimension|fraction|enum|flags"/>\n'
                                          for n in sorted(used_missing)) + '</resources>\n')
    gen = os.path.join(AND, 'gen')
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--max-res-version', '30',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK, '-S', os.path.join(ROOT, 'src/main/res')]
    for r in res_dirs + [os.path.dirname(compat)]:
        cmd += ['-S', r]
    if os.path.isdir(os.path.join(ROOT, 'src/main/assets')):
        cmd += ['-A', os.path.join(ROOT, 'src/main/assets'), '-0', 'bin']  # the model is memory-mapped: stored uncompressed
    cmd += ['--extra-packages', ':'.join(sorted(set(packages))), '-J', gen, '-F', os.path.join(AND, 'resources.ap_')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    errors = [l for l in r.stderr.splitlines() if 'max res 30' not in l]
    if r.returncode:
        sys.exit('aapt failed:\n' + '\n'.join(errors))
    sources = glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True)
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', CLASSES] + sources, check=True)
    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={os.path.join(AND, "resources.ap_")}\nandroid_custom_package={PACKAGE}\n')


def clean_app_classes():
    """Removes classes of earlier compiles, so a file that left the build leaves no stale class behind."""
    keep_list = os.path.join(AND, 'library-classes.txt')
    if not os.path.exists(keep_list):
        return
    keep = set(open(keep_list).read().splitlines())
    for d, _, files in os.walk(CLASSES):
        for f in files:
            p = os.path.join(d, f)
            if os.path.relpath(p, CLASSES) not in keep:
                os.remove(p)


def main():
    excluded = set(l.strip() for l in (sys.argv[1] if len(sys.argv) > 1 else '').splitlines() if l.strip())
    mirror_sources(excluded)
    stamp = os.path.join(T, 'android.stamp')
    inputs = [os.path.join(ROOT, p) for p in ('target/aars', 'scripts/android_build.py', 'src/main/AndroidManifest.xml',
                                               'src/main/res', 'src/main/assets')]
    if not (os.path.exists(stamp) and os.path.getmtime(stamp) > newest(inputs) and os.path.exists(os.path.join(AND, 'resources.ap_'))):
        shutil.rmtree(CLASSES, ignore_errors=True)
        android_build()
        with open(os.path.join(AND, 'library-classes.txt'), 'w') as f:
            for d, _, files in os.walk(CLASSES):
                f.write(''.join(os.path.relpath(os.path.join(d, x), CLASSES) + '\n' for x in files))
        open(stamp, 'w').close()
    clean_app_classes()


if __name__ == '__main__':
    main()
