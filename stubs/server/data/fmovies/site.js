(function (window, document) {
    'use strict';

    var site = window.site = window.site || {};
    site.name = 'fmovies';
    site.version = '4.2.7';
    site.storageKey = 'fm_state';
    site.cookieDays = 365;
    site.autoNextDelay = 8;
    site.commentsPage = 1;
    site.ready = false;

    function byId(id) {
        return document.getElementById(id);
    }

    function all(selector, root) {
        return Array.prototype.slice.call((root || document).querySelectorAll(selector));
    }

    function on(el, name, handler) {
        if (el && el.addEventListener) {
            el.addEventListener(name, handler, false);
        }
    }

    function hasClass(el, name) {
        return (' ' + el.className + ' ').indexOf(' ' + name + ' ') > -1;
    }

    function addClass(el, name) {
        if (el && !hasClass(el, name)) {
            el.className = (el.className ? el.className + ' ' : '') + name;
        }
    }

    function removeClass(el, name) {
        if (el) {
            el.className = (' ' + el.className + ' ').split(' ' + name + ' ').join(' ').trim();
        }
    }

    function toggleClass(el, name) {
        if (hasClass(el, name)) {
            removeClass(el, name);
        } else {
            addClass(el, name);
        }
    }

    function setCookie(name, value, days) {
        var expires = new Date();
        expires.setTime(expires.getTime() + days * 86400000);
        document.cookie = name + '=' + encodeURIComponent(value) + '; expires=' + expires.toUTCString() + '; path=/';
    }

    function getCookie(name) {
        var parts = document.cookie.split('; ');
        for (var i = 0; i < parts.length; i++) {
            var pair = parts[i].split('=');
            if (pair[0] === name) {
                return decodeURIComponent(pair.slice(1).join('='));
            }
        }
        return null;
    }

    function loadState() {
        try {
            return JSON.parse(window.localStorage.getItem(site.storageKey)) || {};
        } catch (e) {
            return {};
        }
    }

    function saveState(state) {
        try {
            window.localStorage.setItem(site.storageKey, JSON.stringify(state));
        } catch (e) {
            setCookie(site.storageKey, JSON.stringify(state), site.cookieDays);
        }
    }

    function request(method, url, data, done) {
        var xhr = new XMLHttpRequest();
        xhr.open(method, url, true);
        xhr.setRequestHeader('X-Requested-With', 'XMLHttpRequest');
        if (data) {
            xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
        }
        xhr.onreadystatechange = function () {
            if (xhr.readyState === 4) {
                var body = null;
                try {
                    body = JSON.parse(xhr.responseText);
                } catch (e) {
                    body = xhr.responseText;
                }
                done(xhr.status, body);
            }
        };
        xhr.send(data ? encode(data) : null);
    }

    function encode(data) {
        var out = [];
        for (var key in data) {
            if (Object.prototype.hasOwnProperty.call(data, key)) {
                out.push(encodeURIComponent(key) + '=' + encodeURIComponent(data[key]));
            }
        }
        return out.join('&');
    }

    function formatTime(seconds) {
        seconds = Math.max(0, Math.floor(seconds));
        var h = Math.floor(seconds / 3600);
        var m = Math.floor((seconds % 3600) / 60);
        var s = seconds % 60;
        var mm = (m < 10 && h > 0 ? '0' : '') + m;
        var ss = (s < 10 ? '0' : '') + s;
        return (h > 0 ? h + ':' : '') + mm + ':' + ss;
    }

    function escapeHtml(text) {
        return String(text)
            .split('&').join('&amp;')
            .split('<').join('&lt;')
            .split('>').join('&gt;')
            .split('"').join('&quot;');
    }

    /* Theme: light or dark, remembered in a cookie */
    site.theme = {
        init: function () {
            var theme = getCookie('fm_theme') || 'dark';
            this.apply(theme);
            on(byId('theme-toggle'), 'click', function (e) {
                e.preventDefault();
                site.theme.apply(hasClass(document.body, 'light') ? 'dark' : 'light');
            });
        },
        apply: function (theme) {
            removeClass(document.body, 'light');
            removeClass(document.body, 'dark');
            addClass(document.body, theme);
            setCookie('fm_theme', theme, site.cookieDays);
        }
    };

    /* Server tabs: one tab per server, the episode list of the chosen server is shown */
    site.servers = {
        init: function () {
            var tabs = all('#servers .server-tab');
            var state = loadState();
            var chosen = state.server || (tabs.length ? tabs[0].getAttribute('data-server') : null);
            tabs.forEach(function (tab) {
                on(tab, 'click', function (e) {
                    e.preventDefault();
                    site.servers.show(tab.getAttribute('data-server'));
                });
            });
            if (chosen) {
                this.show(chosen);
            }
        },
        show: function (server) {
            all('#servers .server-tab').forEach(function (tab) {
                if (tab.getAttribute('data-server') === server) {
                    addClass(tab, 'active');
                } else {
                    removeClass(tab, 'active');
                }
            });
            all('#servers .eps').forEach(function (list) {
                list.style.display = !list.getAttribute('data-server') || list.getAttribute('data-server') === server ? '' : 'none';
            });
            var state = loadState();
            state.server = server;
            saveState(state);
        }
    };

    /* Watched marks on the episode links, kept per title in local storage */
    site.watched = {
        key: function (title) {
            return 'w_' + title;
        },
        init: function () {
            var holder = byId('watch');
            if (!holder) {
                return;
            }
            var title = holder.getAttribute('data-id');
            var state = loadState();
            var seen = state[this.key(title)] || [];
            all('.eps a').forEach(function (link) {
                if (seen.indexOf(link.getAttribute('href')) > -1) {
                    addClass(link, 'watched');
                }
                on(link, 'click', function () {
                    site.watched.mark(title, link.getAttribute('href'));
                });
            });
        },
        mark: function (title, href) {
            var state = loadState();
            var seen = state[this.key(title)] || [];
            if (seen.indexOf(href) < 0) {
                seen.push(href);
            }
            state[this.key(title)] = seen.slice(-500);
            saveState(state);
        }
    };

    /* Bookmarks: the heart button on a title page */
    site.bookmarks = {
        init: function () {
            var button = byId('bookmark');
            if (!button) {
                return;
            }
            var id = button.getAttribute('data-id');
            var state = loadState();
            var list = state.bookmarks || [];
            if (list.indexOf(id) > -1) {
                addClass(button, 'on');
            }
            on(button, 'click', function (e) {
                e.preventDefault();
                var current = loadState();
                var marks = current.bookmarks || [];
                var at = marks.indexOf(id);
                if (at > -1) {
                    marks.splice(at, 1);
                    removeClass(button, 'on');
                } else {
                    marks.push(id);
                    addClass(button, 'on');
                }
                current.bookmarks = marks;
                saveState(current);
            });
        }
    };

    /* Resume: the player page remembers the position and offers to continue */
    site.resume = {
        init: function () {
            var player = byId('player');
            if (!player) {
                return;
            }
            var key = 'r_' + window.location.pathname;
            var state = loadState();
            var at = state[key];
            var notice = byId('resume');
            if (at && at > 30 && notice) {
                notice.innerHTML = 'Continue from ' + formatTime(at) + '?';
                notice.style.display = 'block';
                on(notice, 'click', function () {
                    notice.style.display = 'none';
                    site.resume.post('seek', at);
                });
            }
            window.addEventListener('message', function (event) {
                var data = event.data || {};
                if (data.event === 'time' && data.position) {
                    var current = loadState();
                    current[key] = data.position;
                    saveState(current);
                }
                if (data.event === 'complete') {
                    site.next.start();
                }
            }, false);
        },
        post: function (command, value) {
            var frame = document.querySelector('#player iframe');
            if (frame && frame.contentWindow) {
                frame.contentWindow.postMessage({command: command, value: value}, '*');
            }
        }
    };

    /* Next episode: a countdown once an episode ends */
    site.next = {
        timer: null,
        start: function () {
            var link = document.querySelector('.eps a.active');
            var item = link ? link.parentNode.previousElementSibling : null;
            var next = item ? item.querySelector('a') : null;
            var box = byId('next-episode');
            if (!next || !box) {
                return;
            }
            var left = site.autoNextDelay;
            box.style.display = 'block';
            box.innerHTML = 'Next: ' + escapeHtml(next.textContent) + ' in ' + left;
            this.timer = window.setInterval(function () {
                left -= 1;
                box.innerHTML = 'Next: ' + escapeHtml(next.textContent) + ' in ' + left;
                if (left <= 0) {
                    window.clearInterval(site.next.timer);
                    window.location.href = next.getAttribute('href');
                }
            }, 1000);
            on(box, 'click', function () {
                window.clearInterval(site.next.timer);
                box.style.display = 'none';
            });
        }
    };

    /* Report a broken server */
    site.report = {
        init: function () {
            var form = byId('report-form');
            if (!form) {
                return;
            }
            on(form, 'submit', function (e) {
                e.preventDefault();
                var reasons = all('input[name=reason]:checked', form).map(function (box) {
                    return box.value;
                });
                request('POST', '/ajax/report', {
                    id: form.getAttribute('data-id'),
                    server: loadState().server || '',
                    reasons: reasons.join(','),
                    message: (form.querySelector('textarea') || {}).value || ''
                }, function (status) {
                    form.innerHTML = status === 200 ? 'Thank you, we will check it soon.' : 'Could not send the report, please retry.';
                });
            });
        }
    };

    /* Comments: loaded when the reader scrolls near them */
    site.comments = {
        loading: false,
        init: function () {
            var box = byId('comments');
            if (!box) {
                return;
            }
            var self = this;
            window.addEventListener('scroll', function () {
                if (!self.loading && box.getBoundingClientRect().top < window.innerHeight + 200) {
                    self.load(box);
                }
            }, false);
        },
        load: function (box) {
            this.loading = true;
            request('GET', '/ajax/comments?id=' + box.getAttribute('data-id') + '&page=' + site.commentsPage, null, function (status, body) {
                site.comments.loading = false;
                if (status !== 200 || !body || !body.items) {
                    return;
                }
                body.items.forEach(function (item) {
                    var row = document.createElement('div');
                    row.className = 'comment';
                    row.innerHTML = '<b>' + escapeHtml(item.user) + '</b> ' + escapeHtml(item.text);
                    box.appendChild(row);
                });
                site.commentsPage += 1;
            });
        }
    };

    /* Search box suggestions */
    site.search = {
        timer: null,
        init: function () {
            var input = byId('search-input');
            var list = byId('search-suggest');
            if (!input || !list) {
                return;
            }
            on(input, 'keyup', function () {
                window.clearTimeout(site.search.timer);
                var q = input.value.trim();
                if (q.length < 2) {
                    list.innerHTML = '';
                    return;
                }
                site.search.timer = window.setTimeout(function () {
                    request('GET', '/ajax/suggest?keyword=' + encodeURIComponent(q), null, function (status, body) {
                        if (status !== 200 || !body || !body.items) {
                            return;
                        }
                        list.innerHTML = body.items.slice(0, 8).map(function (item) {
                            return '<a href="' + escapeHtml(item.link) + '">' + escapeHtml(item.name) + ' <span>' + escapeHtml(item.year) + '</span></a>';
                        }).join('');
                    });
                }, 250);
            });
        }
    };

    /* Share buttons */
    site.share = {
        init: function () {
            all('.share a').forEach(function (link) {
                on(link, 'click', function (e) {
                    e.preventDefault();
                    var target = link.getAttribute('data-network');
                    var page = encodeURIComponent(window.location.href);
                    var title = encodeURIComponent(document.title);
                    var address = target === 'twitter' ? 'https://twitter.com/intent/tweet?url=' + page + '&text=' + title
                        : target === 'reddit' ? 'https://www.reddit.com/submit?url=' + page + '&title=' + title
                        : 'https://www.facebook.com/sharer/sharer.php?u=' + page;
                    window.open(address, 'share', 'width=600,height=480');
                });
            });
        }
    };

    /* Light switch: dims the page around the player */
    site.lights = {
        init: function () {
            var button = byId('lights');
            var cover = byId('lights-cover');
            if (!button || !cover) {
                return;
            }
            on(button, 'click', function (e) {
                e.preventDefault();
                toggleClass(cover, 'on');
                toggleClass(button, 'off');
            });
            on(cover, 'click', function () {
                removeClass(cover, 'on');
                removeClass(button, 'off');
            });
        }
    };

    site.init = function () {
        if (site.ready) {
            return;
        }
        site.ready = true;
        site.theme.init();
        site.servers.init();
        site.watched.init();
        site.bookmarks.init();
        site.resume.init();
        site.report.init();
        site.comments.init();
        site.search.init();
        site.share.init();
        site.lights.init();
    };

    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', site.init, false);
    } else {
        site.init();
    }
})(window, document);
