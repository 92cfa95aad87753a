/* Shared by the SDK pages: the bridge to the native side (window.PnSDKNative, answered through
   PnSDK.resolvePromise), translations, the saved sign-in and the session report. */
var PnSDK = (function () {
    var waiting = {}, next = 1;
    var I18N = 'pnsdk/ui/assets/html/pages/i18n/en';

    // Native answers {promiseId, result, error}; a non-empty error or no result gives null.
    function resolvePromise(a) {
        var done = waiting[a.promiseId];
        delete waiting[a.promiseId];
        if (done) done(a.error ? null : (a.result === undefined ? null : a.result));
    }

    // A call the native side answers; with timeoutMs, no answer in time gives null.
    function call(method, args, timeoutMs) {
        return new Promise(function (resolve) {
            var id = 'p' + (next++);
            waiting[id] = resolve;
            if (timeoutMs) setTimeout(function () { if (waiting[id]) { delete waiting[id]; resolve(null); } }, timeoutMs);
            send(method, args, id);
        });
    }

    // A call without an answer.
    function send(method, args, promiseId) {
        var o = {method: method};
        if (promiseId) o.promiseId = promiseId;
        for (var k in args || {}) o[k] = args[k];
        window.PnSDKNative.Method(JSON.stringify(o));
    }

    // Native hands JSON objects over parsed and other values as strings.
    function obj(x) {
        if (typeof x === 'string') { try { x = JSON.parse(x); } catch (e) { x = null; } }
        return x && typeof x === 'object' ? x : {};
    }

    // Translations: those init.html handed over, else the English file.
    function texts() {
        return call('get', {key: 'translateContent', defaultvalue: '', persistence: true}).then(function (t) {
            t = obj(t);
            return Object.keys(t).length ? t : call('readFile', {path: I18N, ext: 'json'}).then(obj);
        });
    }

    function jwtPayload(jwt) {
        try {
            var s = jwt.split('.')[1].replace(/-/g, '+').replace(/_/g, '/');
            return JSON.parse(decodeURIComponent(escape(atob(s + '==='.slice((s.length + 3) % 4)))));
        } catch (e) { return null; }
    }

    function getJwt() {
        return call('get', {key: 'jwt', defaultvalue: '', persistence: true});
    }

    // Keep the account service's JWT, tell the game and close the page.
    function signedIn(jwt) {
        send('save', {key: 'jwt', value: jwt, persistence: true});
        send('save', {key: 'privateSigned', value: 'true', persistence: false});
        send('notify', {notice: 'PnSDKPassportNotification'});
        send('close');
    }

    // alive.html / antiaddiction.html: report the session; a restricted account gets its status and a notice.
    function reportSession(kind) {
        var params;
        return call('params').then(function (p) {
            params = obj(p);
            return getJwt();
        }).then(function (jwt) {
            return jwt ? PnAccountService.session({params: params, jwt: jwt, kind: kind}) : null;
        }).then(function (s) {
            if (s && s.status) {
                send('save', {key: 'privateAntiAStatus', value: s.status, persistence: false});
                send('androidToast', {msg: s.notice || s.status});
            }
        });
    }

    function show(id, on) { document.getElementById(id).hidden = !on; }

    function text(id, t) { document.getElementById(id).textContent = t; }

    return {I18N: I18N, resolvePromise: resolvePromise, call: call, send: send, obj: obj, texts: texts,
        jwtPayload: jwtPayload, getJwt: getJwt, signedIn: signedIn, reportSession: reportSession, show: show, text: text};
})();
