/* JNI natives of com.ellebex.util.platform.posix and .linux (Linux libnative.so). */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <grp.h>
#include <pwd.h>
#include <signal.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <unistd.h>

#define POSIX(m) Java_com_ellebex_util_platform_posix_##m
#define LINUX(m) Java_com_ellebex_util_platform_linux_##m
#define POSIX_EX "com/ellebex/util/platform/posix/PosixException"
#define LINUX_EX "com/ellebex/util/platform/linux/LinuxException"

extern char **environ;

/* Strings cross in the JVM's default charset, as java.io does: String.getBytes() / new String(byte[]). */
static char *cstr(JNIEnv *env, jstring s)
{
    if (s == NULL) {
        jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
        if (npe != NULL) (*env)->ThrowNew(env, npe, NULL);
        return NULL;
    }
    jclass sc = (*env)->GetObjectClass(env, s);
    jbyteArray b = (*env)->CallObjectMethod(env, s, (*env)->GetMethodID(env, sc, "getBytes", "()[B"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jsize n = (*env)->GetArrayLength(env, b);
    char *r = malloc(n + 1);
    if (r == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "cstr");
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) r);
    r[n] = 0;
    (*env)->DeleteLocalRef(env, b);
    (*env)->DeleteLocalRef(env, sc);
    return r;
}

static jstring jstr(JNIEnv *env, const char *s)
{
    if (s == NULL) return NULL;
    jsize n = (jsize) strlen(s);
    jbyteArray b = (*env)->NewByteArray(env, n);
    if (b == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    if (sc == NULL) return NULL;
    jstring r = (*env)->NewObject(env, sc, (*env)->GetMethodID(env, sc, "<init>", "([B)V"), b);
    (*env)->DeleteLocalRef(env, b);
    (*env)->DeleteLocalRef(env, sc);
    return r;
}

/* Throws PosixException/LinuxException(errno, strerror(errno)). */
static void throwErr(JNIEnv *env, const char *cls, int err)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) return;
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V");
    jstring msg = jstr(env, strerror(err));
    if (init == NULL || msg == NULL) return;
    jobject ex = (*env)->NewObject(env, c, init, (jint) err, msg);
    if (ex != NULL) (*env)->Throw(env, (jthrowable) ex);
}

static void setJ(JNIEnv *env, jobject o, const char *name, jlong v)
{
    jclass c = (*env)->GetObjectClass(env, o);
    (*env)->SetLongField(env, o, (*env)->GetFieldID(env, c, name, "J"), v);
    (*env)->DeleteLocalRef(env, c);
}

static jlong getJ(JNIEnv *env, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jlong v = (*env)->GetLongField(env, o, (*env)->GetFieldID(env, c, name, "J"));
    (*env)->DeleteLocalRef(env, c);
    return v;
}

static void setS(JNIEnv *env, jobject o, const char *name, const char *v)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jstring s = jstr(env, v);
    if (v == NULL || s != NULL)
        (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"), s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, c);
}

static void setStaticJ(JNIEnv *env, jclass c, const char *name, jlong v)
{
    (*env)->SetStaticLongField(env, c, (*env)->GetStaticFieldID(env, c, name, "J"), v);
}

/* ---------------- PosixException / LinuxException ---------------- */

JNIEXPORT void JNICALL POSIX(PosixException_throwInstance)(JNIEnv *env, jclass c)
{
    throwErr(env, POSIX_EX, EINVAL);
}

JNIEXPORT void JNICALL LINUX(LinuxException_throwInstance)(JNIEnv *env, jclass c)
{
    throwErr(env, LINUX_EX, EINVAL);
}

/* ---------------- Process ---------------- */

JNIEXPORT jlong JNICALL POSIX(Process_getuid)(JNIEnv *env, jclass c) { return (jlong) getuid(); }
JNIEXPORT jlong JNICALL POSIX(Process_geteuid)(JNIEnv *env, jclass c) { return (jlong) geteuid(); }
JNIEXPORT jlong JNICALL POSIX(Process_getgid)(JNIEnv *env, jclass c) { return (jlong) getgid(); }
JNIEXPORT jlong JNICALL POSIX(Process_getegid)(JNIEnv *env, jclass c) { return (jlong) getegid(); }
JNIEXPORT jlong JNICALL POSIX(Process_getpid)(JNIEnv *env, jclass c) { return (jlong) getpid(); }
JNIEXPORT jlong JNICALL POSIX(Process_getpgrp)(JNIEnv *env, jclass c) { return (jlong) getpgrp(); }
JNIEXPORT jlong JNICALL POSIX(Process_getppid)(JNIEnv *env, jclass c) { return (jlong) getppid(); }

/* ---------------- Signal / HandlerWrapper ---------------- */

JNIEXPORT void JNICALL POSIX(Signal_initSig)(JNIEnv *env, jclass c)
{
    setStaticJ(env, c, "sSIGHUP", SIGHUP);
    setStaticJ(env, c, "sSIGTERM", SIGTERM);
    setStaticJ(env, c, "sSIGINT", SIGINT);
    setStaticJ(env, c, "sSIGQUIT", SIGQUIT);
    setStaticJ(env, c, "sSIGABRT", SIGABRT);
    setStaticJ(env, c, "sSIGTSTP", SIGTSTP);
    setStaticJ(env, c, "sSIGCONT", SIGCONT);
    setStaticJ(env, c, "sSIGCHLD", SIGCHLD);
}

JNIEXPORT void JNICALL POSIX(Signal_kill)(JNIEnv *env, jclass c, jlong pid, jlong sig)
{
    if (kill((pid_t) pid, (int) sig) != 0) throwErr(env, POSIX_EX, errno);
}

/* Self-pipe: the handler writes the signal number to the pipe of that signal, read by its HandlerWrapper thread. */
static volatile int sPipeOut[NSIG];

static void onSignal(int sig)
{
    int saved = errno;
    int fd = sPipeOut[sig];
    unsigned char b = (unsigned char) sig;
    if (fd > 0) (void) !write(fd, &b, 1);
    errno = saved;
}

JNIEXPORT void JNICALL POSIX(HandlerWrapper_register)(JNIEnv *env, jobject self)
{
    jlong sig = getJ(env, self, "mSignal");
    jclass c = (*env)->GetObjectClass(env, self);
    jmethodID handle = (*env)->GetMethodID(env, c, "handle", "()V");
    int fds[2];
    struct sigaction sa;
    unsigned char b;

    if (handle == NULL) return;
    if (sig <= 0 || sig >= NSIG) { throwErr(env, POSIX_EX, EINVAL); return; }
    if (pipe2(fds, O_CLOEXEC) != 0) { throwErr(env, POSIX_EX, errno); return; }
    fcntl(fds[1], F_SETFL, fcntl(fds[1], F_GETFL) | O_NONBLOCK);
    sPipeOut[sig] = fds[1];
    memset(&sa, 0, sizeof sa);
    sa.sa_handler = onSignal;
    sa.sa_flags = SA_RESTART;
    sigemptyset(&sa.sa_mask);
    if (sigaction((int) sig, &sa, NULL) != 0) {
        int err = errno;
        sPipeOut[sig] = 0;
        close(fds[0]);
        close(fds[1]);
        throwErr(env, POSIX_EX, err);
        return;
    }
    for (;;) {
        ssize_t n = read(fds[0], &b, 1);
        if (n < 0 && errno == EINTR) continue;
        if (n <= 0) { throwErr(env, POSIX_EX, n < 0 ? errno : EPIPE); return; }
        (*env)->CallVoidMethod(env, self, handle);
        if ((*env)->ExceptionCheck(env)) return;
    }
}

/* ---------------- Stat ---------------- */

JNIEXPORT void JNICALL POSIX(Stat_initMode)(JNIEnv *env, jclass c)
{
    setStaticJ(env, c, "sFMT", S_IFMT);
    setStaticJ(env, c, "sRWXU", S_IRWXU);
    setStaticJ(env, c, "sRUSR", S_IRUSR);
    setStaticJ(env, c, "sWUSR", S_IWUSR);
    setStaticJ(env, c, "sXUSR", S_IXUSR);
    setStaticJ(env, c, "sRWXG", S_IRWXG);
    setStaticJ(env, c, "sRGRP", S_IRGRP);
    setStaticJ(env, c, "sWGRP", S_IWGRP);
    setStaticJ(env, c, "sXGRP", S_IXGRP);
    setStaticJ(env, c, "sRWXO", S_IRWXO);
    setStaticJ(env, c, "sROTH", S_IROTH);
    setStaticJ(env, c, "sWOTH", S_IWOTH);
    setStaticJ(env, c, "sXOTH", S_IXOTH);
    setStaticJ(env, c, "sSUID", S_ISUID);
    setStaticJ(env, c, "sSGID", S_ISGID);
    setStaticJ(env, c, "sSVTX", S_ISVTX);
}

JNIEXPORT void JNICALL POSIX(Stat_lstat)(JNIEnv *env, jobject self, jstring path)
{
    struct stat st;
    char *p = cstr(env, path);
    if (p == NULL) return;
    int rc = lstat(p, &st), err = errno;
    free(p);
    if (rc != 0) { throwErr(env, POSIX_EX, err); return; }
    setJ(env, self, "mDev", (jlong) st.st_dev);
    setJ(env, self, "mIno", (jlong) st.st_ino);
    setJ(env, self, "mMode", (jlong) st.st_mode);
    setJ(env, self, "mNLink", (jlong) st.st_nlink);
    setJ(env, self, "mUID", (jlong) st.st_uid);
    setJ(env, self, "mGID", (jlong) st.st_gid);
    setJ(env, self, "mRDev", (jlong) st.st_rdev);
    setJ(env, self, "mSize", (jlong) st.st_size);
    setJ(env, self, "mATime", (jlong) st.st_atime);
    setJ(env, self, "mMTime", (jlong) st.st_mtime);
    setJ(env, self, "mCTime", (jlong) st.st_ctime);
    setJ(env, self, "mBlkSize", (jlong) st.st_blksize);
    setJ(env, self, "mBlocks", (jlong) st.st_blocks);
}

#define MODE(o) ((mode_t) getJ(env, o, "mMode"))
JNIEXPORT jboolean JNICALL POSIX(Stat_isBlk)(JNIEnv *env, jobject o) { return S_ISBLK(MODE(o)) ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean JNICALL POSIX(Stat_isChr)(JNIEnv *env, jobject o) { return S_ISCHR(MODE(o)) ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean JNICALL POSIX(Stat_isDir)(JNIEnv *env, jobject o) { return S_ISDIR(MODE(o)) ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean JNICALL POSIX(Stat_isFIFO)(JNIEnv *env, jobject o) { return S_ISFIFO(MODE(o)) ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean JNICALL POSIX(Stat_isReg)(JNIEnv *env, jobject o) { return S_ISREG(MODE(o)) ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean JNICALL POSIX(Stat_isLnk)(JNIEnv *env, jobject o) { return S_ISLNK(MODE(o)) ? JNI_TRUE : JNI_FALSE; }

/* ---------------- Dir (mHandle holds the DIR*) ---------------- */

static DIR *dirOf(JNIEnv *env, jobject self)
{
    DIR *d = (DIR *) (intptr_t) getJ(env, self, "mHandle");
    if (d == NULL) throwErr(env, POSIX_EX, EBADF);
    return d;
}

JNIEXPORT void JNICALL POSIX(Dir_opendir)(JNIEnv *env, jobject self)
{
    jclass c = (*env)->GetObjectClass(env, self);
    jstring path = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, c, "mPath", "Ljava/lang/String;"));
    char *p = cstr(env, path);
    if (p == NULL) return;
    DIR *d = opendir(p);
    int err = errno;
    free(p);
    if (d == NULL) { throwErr(env, POSIX_EX, err); return; }
    setJ(env, self, "mHandle", (jlong) (intptr_t) d);
}

JNIEXPORT void JNICALL POSIX(Dir_rewinddir)(JNIEnv *env, jobject self)
{
    DIR *d = dirOf(env, self);
    if (d != NULL) rewinddir(d);
}

JNIEXPORT jlong JNICALL POSIX(Dir_telldir)(JNIEnv *env, jobject self)
{
    DIR *d = dirOf(env, self);
    if (d == NULL) return 0;
    long r = telldir(d);
    if (r == -1) throwErr(env, POSIX_EX, errno);
    return (jlong) r;
}

JNIEXPORT void JNICALL POSIX(Dir_seekdir)(JNIEnv *env, jobject self, jlong loc)
{
    DIR *d = dirOf(env, self);
    if (d != NULL) seekdir(d, (long) loc);
}

/* readdir on one DIR* per Dir object is thread-safe in glibc; readdir_r is deprecated there. */
JNIEXPORT void JNICALL POSIX(Dir_readdir_1r)(JNIEnv *env, jobject self, jobject entry)
{
    DIR *d = dirOf(env, self);
    if (d == NULL) return;
    errno = 0;
    struct dirent *de = readdir(d);
    if (de == NULL && errno != 0) { throwErr(env, POSIX_EX, errno); return; }
    jclass c = (*env)->GetObjectClass(env, entry);
    (*env)->SetBooleanField(env, entry, (*env)->GetFieldID(env, c, "mValid", "Z"), de != NULL ? JNI_TRUE : JNI_FALSE);
    if (de == NULL) return;
    setJ(env, entry, "mIno", (jlong) de->d_ino);
    setS(env, entry, "mName", de->d_name);
}

JNIEXPORT void JNICALL POSIX(Dir_closedir)(JNIEnv *env, jobject self)
{
    DIR *d = dirOf(env, self);
    if (d == NULL) return;
    setJ(env, self, "mHandle", 0);
    if (closedir(d) != 0) throwErr(env, POSIX_EX, errno);
}

/* ---------------- Passwd / Group ---------------- */

/* Calls getpw*_r/getgr*_r with a growing buffer into rec/buf (caller frees buf); runs DONE, then throws and returns on failure. */
#define LOOKUP(TYPE, CALL, KEY, DONE)                                                 \
    struct TYPE rec, *res = NULL;                                                \
    size_t len = 1024;                                                           \
    char *buf = NULL;                                                            \
    int rc;                                                                      \
    for (;;) {                                                                   \
        char *nb = realloc(buf, len);                                            \
        if (nb == NULL) { rc = ENOMEM; break; }                                  \
        buf = nb;                                                                \
        rc = CALL(KEY, &rec, buf, len, &res);                                    \
        if (rc != ERANGE) break;                                                 \
        len *= 2;                                                                \
    }                                                                            \
    if (rc == 0 && res == NULL) rc = ENOENT;                                     \
    DONE;                                                                        \
    if (rc != 0) { free(buf); throwErr(env, POSIX_EX, rc); return; }

static void fillPasswd(JNIEnv *env, jobject self, struct passwd *pw)
{
    setS(env, self, "mName", pw->pw_name);
    setJ(env, self, "mUID", (jlong) pw->pw_uid);
    setJ(env, self, "mGID", (jlong) pw->pw_gid);
    setS(env, self, "mDir", pw->pw_dir);
    setS(env, self, "mShell", pw->pw_shell);
}

JNIEXPORT void JNICALL POSIX(Passwd_getpwuid_1r)(JNIEnv *env, jobject self, jlong uid)
{
    LOOKUP(passwd, getpwuid_r, (uid_t) uid, (void) 0)
    fillPasswd(env, self, res);
    free(buf);
}

JNIEXPORT void JNICALL POSIX(Passwd_getpwnam_1r)(JNIEnv *env, jobject self, jstring name)
{
    char *n = cstr(env, name);
    if (n == NULL) return;
    LOOKUP(passwd, getpwnam_r, n, free(n))
    fillPasswd(env, self, res);
    free(buf);
}

static void fillGroup(JNIEnv *env, jobject self, struct group *gr)
{
    jsize n = 0, i;
    while (gr->gr_mem != NULL && gr->gr_mem[n] != NULL) n++;
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray mem = sc == NULL ? NULL : (*env)->NewObjectArray(env, n, sc, NULL);
    if (mem == NULL) return;
    for (i = 0; i < n; i++) {
        jstring s = jstr(env, gr->gr_mem[i]);
        if (s == NULL) return;
        (*env)->SetObjectArrayElement(env, mem, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    jclass c = (*env)->GetObjectClass(env, self);
    (*env)->SetObjectField(env, self, (*env)->GetFieldID(env, c, "mMem", "[Ljava/lang/String;"), mem);
    setS(env, self, "mName", gr->gr_name);
    setJ(env, self, "mGID", (jlong) gr->gr_gid);
}

JNIEXPORT void JNICALL POSIX(Group_getgrgid_1r)(JNIEnv *env, jobject self, jlong gid)
{
    LOOKUP(group, getgrgid_r, (gid_t) gid, (void) 0)
    fillGroup(env, self, res);
    free(buf);
}

JNIEXPORT void JNICALL POSIX(Group_getgrnam_1r)(JNIEnv *env, jobject self, jstring name)
{
    char *n = cstr(env, name);
    if (n == NULL) return;
    LOOKUP(group, getgrnam_r, n, free(n))
    fillGroup(env, self, res);
    free(buf);
}

/* ---------------- Link / Chown / Chmod ---------------- */

JNIEXPORT void JNICALL POSIX(Link_symlink)(JNIEnv *env, jclass c, jstring src, jstring target)
{
    char *s = cstr(env, src), *t;
    if (s == NULL) return;
    if ((t = cstr(env, target)) == NULL) { free(s); return; }
    int rc = symlink(s, t), err = errno;
    free(s);
    free(t);
    if (rc != 0) throwErr(env, POSIX_EX, err);
}

JNIEXPORT jstring JNICALL POSIX(Link_readlink)(JNIEnv *env, jclass c, jstring target)
{
    char *p = cstr(env, target), *buf = NULL;
    size_t len = 256;
    ssize_t n;
    jstring r = NULL;
    if (p == NULL) return NULL;
    for (;;) {
        char *nb = realloc(buf, len);
        if (nb == NULL) { n = -1; errno = ENOMEM; break; }
        buf = nb;
        n = readlink(p, buf, len);
        if (n < 0 || (size_t) n < len) break;
        len *= 2;
    }
    if (n < 0) throwErr(env, POSIX_EX, errno);
    else { buf[n] = 0; r = jstr(env, buf); }
    free(buf);
    free(p);
    return r;
}

JNIEXPORT void JNICALL POSIX(Link_unlink)(JNIEnv *env, jclass c, jstring target)
{
    char *p = cstr(env, target);
    if (p == NULL) return;
    int rc = unlink(p), err = errno;
    free(p);
    if (rc != 0) throwErr(env, POSIX_EX, err);
}

JNIEXPORT void JNICALL POSIX(Chown_chown)(JNIEnv *env, jclass c, jstring file, jlong owner, jlong group)
{
    char *p = cstr(env, file);
    if (p == NULL) return;
    int rc = chown(p, (uid_t) owner, (gid_t) group), err = errno;
    free(p);
    if (rc != 0) throwErr(env, POSIX_EX, err);
}

JNIEXPORT void JNICALL POSIX(Chown_lchown)(JNIEnv *env, jclass c, jstring file, jlong owner, jlong group)
{
    char *p = cstr(env, file);
    if (p == NULL) return;
    int rc = lchown(p, (uid_t) owner, (gid_t) group), err = errno;
    free(p);
    if (rc != 0) throwErr(env, POSIX_EX, err);
}

JNIEXPORT void JNICALL POSIX(Chmod_chmod)(JNIEnv *env, jclass c, jstring file, jlong mode)
{
    char *p = cstr(env, file);
    if (p == NULL) return;
    int rc = chmod(p, (mode_t) mode), err = errno;
    free(p);
    if (rc != 0) throwErr(env, POSIX_EX, err);
}

/* ---------------- Environ ---------------- */

JNIEXPORT void JNICALL POSIX(Environ_putenv)(JNIEnv *env, jclass c, jstring value)
{
    char *v = cstr(env, value);           /* kept: putenv makes the string part of the environment */
    if (v != NULL && putenv(v) != 0) { int err = errno; free(v); throwErr(env, POSIX_EX, err); }
}

JNIEXPORT jstring JNICALL POSIX(Environ_getenv)(JNIEnv *env, jclass c, jstring key)
{
    char *k = cstr(env, key);
    if (k == NULL) return NULL;
    jstring r = jstr(env, getenv(k));
    free(k);
    return r;
}

JNIEXPORT jobjectArray JNICALL POSIX(Environ_environ)(JNIEnv *env, jclass c)
{
    jsize n = 0, i;
    while (environ != NULL && environ[n] != NULL) n++;
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray r = sc == NULL ? NULL : (*env)->NewObjectArray(env, n, sc, NULL);
    for (i = 0; r != NULL && i < n; i++) {
        jstring s = jstr(env, environ[i]);
        if (s == NULL) return NULL;
        (*env)->SetObjectArrayElement(env, r, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return r;
}

/* ---------------- linux.StatVFS ---------------- */

JNIEXPORT void JNICALL LINUX(StatVFS_initFlags)(JNIEnv *env, jclass c)
{
    setStaticJ(env, c, "sRDONLY", ST_RDONLY);
    setStaticJ(env, c, "sNOSUID", ST_NOSUID);
}

JNIEXPORT void JNICALL LINUX(StatVFS_statvfs)(JNIEnv *env, jobject self, jstring path)
{
    struct statvfs sv;
    char *p = cstr(env, path);
    if (p == NULL) return;
    int rc = statvfs(p, &sv), err = errno;
    free(p);
    if (rc != 0) { throwErr(env, LINUX_EX, err); return; }
    setJ(env, self, "mBSize", (jlong) sv.f_bsize);
    setJ(env, self, "mFrSize", (jlong) sv.f_frsize);
    setJ(env, self, "mBlocks", (jlong) sv.f_blocks);
    setJ(env, self, "mBFree", (jlong) sv.f_bfree);
    setJ(env, self, "mBAvail", (jlong) sv.f_bavail);
    setJ(env, self, "mFiles", (jlong) sv.f_files);
    setJ(env, self, "mFFree", (jlong) sv.f_ffree);
    setJ(env, self, "mFAvail", (jlong) sv.f_favail);
    setJ(env, self, "mFSID", (jlong) sv.f_fsid);
    setJ(env, self, "mFlag", (jlong) sv.f_flag);
    setJ(env, self, "mNameMax", (jlong) sv.f_namemax);
}
