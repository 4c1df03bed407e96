#!/usr/bin/env python3
"""Compiles every source file, going on past errors (Maven profile `all`), and prints the compile
errors per file and their total.

  python3 tools/compile_errors.py [--dir BUILD_DIR] [--show TEXT]

--dir   build folder (default target/all), so that several runs can go on side by side
--show  also print the error lines of the files whose path contains TEXT
kotlinc runs before javac; when it fails, javac is run on its own (-Dkotlin.phase=none) as well,
so the list holds both. The full Maven output is kept in BUILD_DIR/compile.log.
"""
import argparse, os, re, subprocess, sys
from collections import OrderedDict

LINE = re.compile(r'^\[(ERROR|WARNING)\] (/\S+\.(?:java|kt)):\[(\d+),(\d+)\] (.*)$')


def run(top, build_dir, extra):
    cmd = ['mvn', '-B', '-ntp', '-Pall', 'compile', '-DbuildDir=' + build_dir] + extra
    return subprocess.run(cmd, cwd=top, capture_output=True, text=True).stdout


def errors(output):
    found, lines = OrderedDict(), output.splitlines()
    for i, l in enumerate(lines):
        m = LINE.match(l)
        if not m or (m.group(1) == 'WARNING' and 'COMPILATION WARNING' in output and not is_error_block(lines, i)):
            continue
        detail = [m.group(5)]
        for nxt in lines[i + 1:i + 4]:  # javac's "symbol:" / "location:" lines
            if nxt.startswith('[ERROR]   ') or nxt.startswith('  '):
                detail.append(nxt.replace('[ERROR]', '').strip())
            else:
                break
        found.setdefault((m.group(2), int(m.group(3)), int(m.group(4)), m.group(5)), ' | '.join(detail))
    return found


def is_error_block(lines, i):
    for l in reversed(lines[:i]):
        if 'COMPILATION ERROR' in l:
            return True
        if 'COMPILATION WARNING' in l:
            return False
    return True


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--dir', default='target/all')
    ap.add_argument('--show')
    a = ap.parse_args()
    top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    build_dir = os.path.abspath(os.path.join(top, a.dir))
    os.makedirs(build_dir, exist_ok=True)
    out = run(top, build_dir, [])
    found = errors(out)
    if 'kotlin-maven-plugin' in out and 'BUILD FAILURE' in out:
        out2 = run(top, build_dir, ['-Dkotlin.phase=none'])
        out += out2
        found.update(errors(out2))
    with open(os.path.join(build_dir, 'compile.log'), 'w') as f:
        f.write(out)
    if not found and 'BUILD FAILURE' in out:
        print('The build failed before compiling (see %s/compile.log):' % a.dir)
        print('\n'.join(l for l in out.splitlines() if l.startswith('[ERROR]'))[:5000])
        return 2
    per_file = OrderedDict()
    for (path, line, col, msg), detail in found.items():
        per_file.setdefault(os.path.relpath(path, top), []).append((line, col, detail))
    for path in sorted(per_file):
        print('%6d  %s' % (len(per_file[path]), path))
        if a.show and a.show in path:
            for line, col, detail in sorted(per_file[path]):
                print('          %d:%d %s' % (line, col, detail))
    print('total: %d errors in %d files' % (len(found), len(per_file)))
    return 0


if __name__ == '__main__':
    sys.exit(main())
