// Injected into the web video page: returns the page's playing videos as JSON,
// [{"url": source, "title": page title}, ...].
(function () {
  var found = [];
  var videos = document.getElementsByTagName('video');
  for (var i = 0; i < videos.length; i++) {
    var src = videos[i].currentSrc || videos[i].src;
    if (!src) {
      var sources = videos[i].getElementsByTagName('source');
      if (sources.length > 0) src = sources[0].src;
    }
    if (src) found.push({ url: src, title: document.title });
  }
  return JSON.stringify(found);
})();
